/*
 * Log sink that filters by priority and pretty-prints messages before writing them to Android's
 * log. On its first call, log() checks once whether forced logging is on, using Log.isLoggable on
 * a fixed tag. It then renders the message by its type and writes it line by line under a tag that
 * starts with "KVA/". The three volatile fields are shared across threads without locking.
 */
package app.logging;

import android.util.Log;

import app.util.Values;

import json.JsonArray;
import json.JsonObject;

public final class DebugLogger {
   /**
    * When true, every priority is written, including 7 and anything below minLevel.
    */
   public volatile boolean forceLogging;

   /**
    * Set after the first check. Two threads racing on the first call may both query
    * Log.isLoggable, and each stores what it read.
    */
   public volatile boolean forceLoggingChecked;

   /**
    * Example: with minLevel 4 (Log.INFO), priority 3 (DEBUG) is dropped and 5 (WARN) is written.
    */
   public volatile int minLevel;

   public final void log(int priority, Object message, String tag, String prefix) {
      // Read once, so a change from another thread during this call does not alter its check.
      int level = this.minLevel;
      if (!this.forceLoggingChecked) {
         this.forceLogging = Log.isLoggable("kochava.forcelogging", Log.VERBOSE);
         this.forceLoggingChecked = true;
      }
      // Without forced logging, skip silenced messages and those below the minimum level.
      if (!this.forceLogging && (priority == 7 || level > priority)) {
         return;
      }
      String text = "";
      try {
         if (message instanceof String) {
            // A string that parses as a JSON object or array is pretty-printed; any other string
            // is logged as it is.
            JsonObject object = Values.asJsonObject(message);
            if (object != null) {
               text = object.toPrettyString();
            } else {
               JsonArray array = Values.asJsonArray(message);
               text = array != null ? array.toPrettyString() : (String) message;
            }
         } else if (message instanceof JsonObject) {
            text = ((JsonObject) message).toPrettyString();
         } else if (message instanceof JsonArray) {
            text = ((JsonArray) message).toPrettyString();
         } else if (message instanceof Throwable) {
            text = Log.getStackTraceString((Throwable) message);
         } else if (message == null) {
            text = "null";
         } else {
            text = message.toString();
         }
      } catch (Throwable e) {
         // A message that cannot be rendered is logged as whatever text was built so far.
      }
      String fullTag = "KVA/".concat(tag);
      // Splitting on newlines gives each line its own log call, and the prefix goes only on the
      // first. Example: prefix "init" and text "a\nb" write "init: a" then "b".
      String[] lines = (prefix + ": " + text).split("\n");
      for (String line : lines) {
         Log.println(priority, fullTag, line);
      }
   }
}
