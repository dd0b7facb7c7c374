package app.json;

/**
 * A JSON object read by key. The json.* wrappers implement it.
 */
public interface JsonMap {
   /** The string under key, or fallback when the key is missing or holds no string. */
   String getString(String key, String fallback);

   /** The object under key; when there is none, an empty object if createIfMissing is set, else null. */
   JsonMap getMap(String key, boolean createIfMissing);
}
