package json;

import org.json.JSONObject;

/**
 * Wraps a JsonObject, a JsonArray or a plain value such as the raw text of a response.
 */
public final class JsonElement implements JsonElementApi {
   /** The value an element stands for when it holds nothing. */
   public static final Object DEFAULT = JSONObject.NULL;

   public final Object value;

   public JsonElement(Object value) {
      this.value = value;
   }

   /** The raw value as org.json stores it. */
   Object raw() {
      if (value instanceof JsonObject) {
         return ((JsonObject) value).json;
      }
      if (value instanceof JsonArray) {
         return ((JsonArray) value).json;
      }
      return value == null ? DEFAULT : value;
   }

   @Override
   public JsonObject asMap() {
      return value instanceof JsonObject ? (JsonObject) value : JsonObject.create();
   }

   /** The JSON text of the value; a string comes out quoted. */
   @Override
   public String toString() {
      Object raw = raw();
      return raw instanceof String ? JSONObject.quote((String) raw) : String.valueOf(raw);
   }
}
