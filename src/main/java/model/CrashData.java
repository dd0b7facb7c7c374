package model;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A kept crash or watchdog report: when, why and the stack; toString gives its JSON.
 */
public final class CrashData {
    public final File file;
    private final Long timestamp;
    private final String reason;
    private final String callstack;

    public CrashData(File file, Long timestamp, String reason, String callstack) {
        this.file = file;
        this.timestamp = timestamp;
        this.reason = reason;
        this.callstack = callstack;
    }

    /** A report needs its time and its stack. */
    public boolean isValid() {
        return timestamp != null && callstack != null;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("timestamp", timestamp).put("reason", reason).put("callstack", callstack).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
