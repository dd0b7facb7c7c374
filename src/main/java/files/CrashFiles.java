package files;

import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import model.CrashData;

import net.Constants;

import org.json.JSONObject;

import storage.ReportStore;

/**
 * Crash and watchdog report files in the report folder.
 */
public final class CrashFiles {
    private CrashFiles() {
    }

    /** A report whose file is missing or unreadable reads as invalid. */
    public static CrashData read(File file) {
        JSONObject json = ReportStore.readReport(file.getName());
        if (json == null) {
            return new CrashData(file, null, null, null);
        }
        Long timestamp = json.has("timestamp") ? json.optLong("timestamp") : null;
        return new CrashData(file, timestamp, json.optString("reason", null), json.optString("callstack", null));
    }

    /** Keeps a report named prefix + time; nothing is kept before the SDK knows its context. */
    public static void keep(String prefix, String reason, Throwable stack) {
        File dir = ReportStore.getReportDir();
        if (dir == null) {
            return;
        }
        StringWriter callstack = new StringWriter();
        stack.printStackTrace(new PrintWriter(callstack));
        long now = System.currentTimeMillis();
        CrashData data = new CrashData(null, now, reason, callstack.toString());
        // Two reports kept within one millisecond get the next free number, so neither replaces the other.
        long number = now;
        File file;
        while ((file = new File(dir, prefix + number + ".json")).exists()) {
            number++;
        }
        try {
            Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(Constants.TAG, "Could not keep a report: " + e);
        }
    }
}
