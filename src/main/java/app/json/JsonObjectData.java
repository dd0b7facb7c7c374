package app.json;

/**
 * A JSON object that can be changed by key.
 */
public interface JsonObjectData extends JsonObjectApi {
   void setJsonElement(String key, JsonElementApi value);

   void remove(String key);
}
