/*
 * Reads each kept watchdog report and turns every valid one into a POST to the backend's
 * instruments endpoint. The requests are then handed to ReportStore in a single send.
 */
package monitoring;

import files.CrashFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import model.CrashData;

import net.Network;

import org.json.JSONObject;

import reporting.FileFilter;
import reporting.ReportCallback;

import requests.ReportRequest;

import storage.ReportStore;

/**
 * The main-thread watchdog, started once a process: start sends the watchdog reports kept so far
 * (the Sampler keeps new ones).
 */
public final class Monitor {
    public static final AtomicBoolean started = new AtomicBoolean(false);

    private Monitor() {
    }

    public static void start() {
        File dir = ReportStore.getReportDir();
        // A missing report folder or a failed listing gives no files, so nothing is sent.
        File[] kept = dir == null ? null : dir.listFiles(new FileFilter(1));
        List<ReportRequest> requests = new ArrayList<>();
        for (File file : kept == null ? new File[0] : kept) {
            CrashData data = CrashFiles.read(file);
            // Reports that lack a time or a stack are skipped.
            if (data.isValid()) {
                try {
                    JSONObject body = new JSONObject().put("watchdog", data.toString());
                    // The report's JSON goes in as a string under "watchdog". The base URL has its
                    // trailing slash removed, so the target is base + "/instruments".
                    requests.add(ReportRequest.post(null, String.format("%s/instruments", Network.getBaseUrl()), body, new ReportCallback(3, data)));
                } catch (Exception ignored) {
                }
            }
        }
        // No send is started when no valid report was found.
        if (!requests.isEmpty()) {
            ReportStore.send(requests);
        }
    }
}
