package json;

/**
 * A JSON object read by key.
 */
public interface JsonObjectApi extends app.json.JsonObjectApi {
   /** The object under key; when there is none, an empty object if create is set, else null. */
   @Override
   JsonObjectApi getMap(String key, boolean create);
}
