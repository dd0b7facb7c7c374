package json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mutable JSON object over org.json. The put methods take the value first and the key second.
 */
public final class JsonObject implements JsonObjectApi, app.json.JsonObjectData {
   final JSONObject json;

   private JsonObject(JSONObject json) {
      this.json = json;
   }

   public static JsonObject create() {
      return new JsonObject(new JSONObject());
   }

   /** Parses text as an object; text that is no object gives an empty object if create is set, else null. */
   public static JsonObject parse(String text, boolean create) {
      try {
         return new JsonObject(new JSONObject(text));
      } catch (JSONException | NullPointerException e) {
         return create ? create() : null;
      }
   }

   private void set(String key, Object value) {
      try {
         json.put(key, value);
      } catch (JSONException e) {
         throw new IllegalArgumentException(e.getMessage(), e);
      }
   }

   public void putElement(String key, JsonElement element) {
      set(key, element.raw());
   }

   /** value must be a JsonElement, the family's one implementation. */
   @Override
   public void setJsonElement(String key, app.json.JsonElementApi value) {
      putElement(key, (JsonElement) value);
   }

   @Override
   public void remove(String key) {
      json.remove(key);
   }

   public void putString(String key, String value) {
      set(key, value);
   }

   public void putInt(int value, String key) {
      set(key, value);
   }

   public void putObject(JsonObject value, String key) {
      set(key, value.json);
   }

   public void putDouble(double value, String key) {
      set(key, value);
   }

   @Override
   public String getString(String key, String fallback) {
      Object value = json.opt(key);
      return value instanceof String ? (String) value : fallback;
   }

   @Override
   public JsonObject getMap(String key, boolean create) {
      JSONObject value = json.optJSONObject(key);
      if (value != null) {
         return new JsonObject(value);
      }
      return create ? create() : null;
   }

   public String toPrettyString() {
      try {
         return json.toString(2);
      } catch (JSONException e) {
         return json.toString();
      }
   }

   @Override
   public String toString() {
      return json.toString();
   }
}
