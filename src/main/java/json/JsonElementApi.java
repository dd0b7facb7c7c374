package json;

/**
 * A JSON value: an object, an array or a plain value such as a string.
 */
public interface JsonElementApi extends app.json.JsonElementApi {
   /** The value as an object; a value that is no object gives an empty one. */
   @Override
   JsonObjectApi asMap();
}
