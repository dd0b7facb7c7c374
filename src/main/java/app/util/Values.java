package app.util;

import android.net.Uri;

import json.JsonArray;
import json.JsonObject;

/**
 * Value coercion helpers: each gives null when the value cannot be read as the asked type.
 */
public final class Values {
   private Values() {
   }

   /** The value as a string. */
   public static String asString(Object value) {
      if (value == null) {
         return null;
      }
      return value instanceof String ? (String) value : String.valueOf(value);
   }

   /** The value as a JSON object, parsing a string. */
   public static JsonObject asJsonObject(Object value) {
      if (value instanceof JsonObject) {
         return (JsonObject) value;
      }
      return value instanceof String ? JsonObject.parse((String) value, false) : null;
   }

   /** The value as a JSON array, parsing a string. */
   public static JsonArray asJsonArray(Object value) {
      if (value instanceof JsonArray) {
         return (JsonArray) value;
      }
      return value instanceof String ? JsonArray.parse((String) value, false) : null;
   }

   /** The first string unless it is null or empty, else the second. */
   public static String firstNonEmpty(String first, String second) {
      return first == null || first.isEmpty() ? second : first;
   }

   /** The text as a URI; null when it is empty or has no scheme. */
   public static Uri toUri(String text) {
      if (text == null || text.isEmpty()) {
         return null;
      }
      Uri uri = Uri.parse(text);
      return uri.getScheme() == null ? null : uri;
   }

   /** "true"/"1" and "false"/"0" as a Boolean, anything else null. */
   public static Boolean toBoolean(String text) {
      if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
         return Boolean.TRUE;
      }
      if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
         return Boolean.FALSE;
      }
      return null;
   }
}
