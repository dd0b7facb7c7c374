package requests;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.Constants;

import org.json.JSONObject;

import reporting.ReportCallback;

/**
 * One JSON POST of a report, told to its callback once it has been tried.
 */
public final class ReportRequest {
    private final String url;
    private final JSONObject body;
    private final ReportCallback callback;

    private ReportRequest(String url, JSONObject body, ReportCallback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    /** A request to send later; the first argument (an access token) is not used by the reports. */
    public static ReportRequest post(Object token, String url, JSONObject body, ReportCallback callback) {
        return new ReportRequest(url, body, callback);
    }

    /** Posts the body; true when the server answered 200. */
    public boolean send() {
        boolean delivered = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            delivered = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        } catch (Exception e) {
            Log.w(Constants.TAG, "Report upload to " + url + " failed: " + e);
        }
        callback.onCompleted(delivered);
        return delivered;
    }
}
