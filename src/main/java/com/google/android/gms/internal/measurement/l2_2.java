package com.google.android.gms.internal.measurement;

import json.JsonArray;
import json.JsonObject;

/**
 * Value coercion helpers: each gives null when the value cannot be read as the asked type.
 */
public final class l2_2 {
   private l2_2() {
   }

   /** The value as a string. */
   public static String D(Object value) {
      if (value == null) {
         return null;
      }
      return value instanceof String ? (String) value : String.valueOf(value);
   }

   /** The value as a JSON object, parsing a string. */
   public static JsonObject A(Object value) {
      if (value instanceof JsonObject) {
         return (JsonObject) value;
      }
      return value instanceof String ? JsonObject.parse((String) value, false) : null;
   }

   /** The value as a JSON array, parsing a string. */
   public static JsonArray y(Object value) {
      if (value instanceof JsonArray) {
         return (JsonArray) value;
      }
      return value instanceof String ? JsonArray.parse((String) value, false) : null;
   }
}
