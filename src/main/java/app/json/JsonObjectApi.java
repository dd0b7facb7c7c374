package app.json;

/**
 * A JSON object; json.JsonObject is the implementation.
 */
public interface JsonObjectApi extends JsonMap {
}
