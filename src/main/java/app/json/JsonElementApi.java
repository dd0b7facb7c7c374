package app.json;

/**
 * A JSON value: an object, an array or a plain value; json.JsonElement is the implementation.
 */
public interface JsonElementApi extends JsonValue {
}
