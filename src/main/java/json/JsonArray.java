package json;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array over org.json.
 */
public final class JsonArray {
   final JSONArray json;

   private JsonArray(JSONArray json) {
      this.json = json;
   }

   /** Parses text as an array; text that is no array gives an empty array if create is set, else null. */
   public static JsonArray parse(String text, boolean create) {
      try {
         return new JsonArray(new JSONArray(text));
      } catch (JSONException | NullPointerException e) {
         return create ? new JsonArray(new JSONArray()) : null;
      }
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
