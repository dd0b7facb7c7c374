package storage;

import com.calvomex.insights.classes.CalvomexContext;

import config.Queue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.Batch;
import net.Network;
import net.UploadTask;

import org.json.JSONArray;
import org.json.JSONObject;

import reporting.ReportCallback;

import requests.ReportRequest;

/**
 * The folder of kept reports (one JSON file each, in the app's cache) and their upload to the
 * backend's instruments endpoint.
 */
public final class ReportStore {
    public static final String CRASH_REPORT_PREFIX = "crash_report_";
    public static final String WATCHDOG_REPORT_PREFIX = "watchdog_report_";
    public static final String ERROR_REPORT_PREFIX = "error_report_";

    private ReportStore() {
    }

    /** Null until the SDK knows the application's context. */
    public static File getReportDir() {
        if (CalvomexContext.context == null) {
            return null;
        }
        File dir = new File(CalvomexContext.context.getCacheDir(), "calvomex_reports");
        dir.mkdirs();
        return dir;
    }

    /** The report's JSON, or null when it is missing or unreadable. */
    public static JSONObject readReport(String name) {
        try {
            return new JSONObject(new String(Files.readAllBytes(new File(getReportDir(), name).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** Sends the reports as one request, {key: reports}, to the instruments endpoint. */
    public static void upload(String key, JSONArray reports, ReportCallback callback) {
        try {
            JSONObject body = new JSONObject().put(key, reports.toString());
            List<ReportRequest> requests = new ArrayList<>();
            requests.add(ReportRequest.post(null, String.format("%s/instruments", Network.getBaseUrl()), body, callback));
            send(requests);
        } catch (Exception ignored) {
        }
    }

    /** Queues the requests as one batch and sends it on the network executor. */
    public static void send(List<ReportRequest> requests) {
        Batch batch = new Batch(requests);
        Queue.enqueue(batch);
        new UploadTask(batch).executeOnExecutor(Network.getExecutor());
    }
}
