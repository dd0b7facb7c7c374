package json;

/**
 * A JSON object read by key.
 */
public interface JsonObjectApi {
   /** The string under key, or fallback when the key is missing or holds no string. */
   String getString(String key, String fallback);

   /** The object under key; when there is none, an empty object if create is set, else null. */
   JsonObjectApi getMap(String key, boolean create);
}
