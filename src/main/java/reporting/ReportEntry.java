package reporting;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error report read from its file; toString gives the JSON that is uploaded.
 */
public final class ReportEntry {
    public String name;
    public Long timestamp;
    public String errorMessage;

    @Override
    public String toString() {
        try {
            return new JSONObject().put("timestamp", timestamp).put("error_message", errorMessage).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
