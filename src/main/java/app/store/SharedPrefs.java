/*
 * Keeps one static SharedPreferences store, opened by init, and offers static getters and setters
 * for values such as the API key and its status, customer, session and identity ids, feature flags
 * and notification state. Run init first: until then prefs is null, setters write nothing and
 * getters return a default. Each setter puts one value on an editor and calls apply, which updates
 * memory at once and writes to disk in the background. Apart from init and the not-null parameter
 * checks, which sit before any try, each method catches Exception and logs it, and getters then
 * return a default.
 */
package app.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.ExceptionLogger;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import app.network.NetworkClient;

public abstract class SharedPrefs {
   public static final String TAG = SharedPrefs.class.getSimpleName();
   /**
    * Null until init runs; every accessor reads this field afresh rather than caching it, so
    * assigning it elsewhere takes effect on the next call.
    */
   public static SharedPreferences prefs;

   /**
    * Stores the database name under a fixed key; no dedicated getter in this class reads it back.
    */
   public static void saveDbName(String dbName) {
      // Throws before the try, so a null name reaches the caller and is never logged.
      Intrinsics.checkNotNullParameter(dbName, "dbName");

      try {
         SharedPreferences preferences = prefs;
         // With no store the editor is null and both checks below skip, making the call a silent
         // no-op; the same pattern appears in every setter except saveAppInstalled, and in
         // removeKey.
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("DB_NAME_calvomex", dbName);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveDbName");
      }
   }

   /**
    * Uses featureName itself as the key, the one getFeatureStatus reads; there is no not-null
    * check on it, unlike the other setters that take a key.
    */
   public static void saveFeatureStatus(String featureName, boolean isFeatureEnabled) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean(featureName, isFeatureEnabled);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveFeatureStatus");
      }
   }

   /**
    * Pairs with getGenericKeyData, which reads the key back with false as default.
    */
   public static void saveGenericBoolean(String key, boolean data) {
      Intrinsics.checkNotNullParameter(key, "key");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean(key, data);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveGenericDataBoolean");
      }
   }

   /**
    * Pairs with getGenericKeyDataString; both arguments are null-checked before the try.
    */
   public static void saveGenericString(String key, String data) {
      Intrinsics.checkNotNullParameter(key, "key");
      Intrinsics.checkNotNullParameter(data, "data");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString(key, data);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveGenericDataString");
      }
   }

   /**
    * Writes the flag that isUniqueIdentityCaptured reads.
    */
   public static void saveIdentityStatus(boolean isIdentitySuccessful) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean("is_unique_identity_successful_calvomex", isIdentitySuccessful);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveIdentityStatusStatus");
      }
   }

   /**
    * Replaces any previous value with this one string; getNotificationInstances reads it back.
    */
   public static void saveNotificationInstances(String instanceId) {
      Intrinsics.checkNotNullParameter(instanceId, "instanceId");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("active_notification_instances_calvomex", instanceId);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveNotificationInstances");
      }
   }

   /**
    * Writes the flag isNotificationViewed reads.
    */
   public static void saveNotificationViewed(boolean isNotificationViewed) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean("is_notification_viewed_calvomex", isNotificationViewed);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveNotificationViewed");
      }
   }

   /**
    * No null check: putString with a null value removes the key, so getSessionCreatedTime then
    * returns "".
    */
   public static void saveSessionTime(String sessionTime) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("session_created_time_calvomex", sessionTime);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveSessionTime");
      }
   }

   public static String getApiKey() {
      try {
         // With no store isKeyContained is false, so the result is "" and not null; a present key
         // yields the stored string.
         if (!isKeyContained("api_key_calvomex")) {
            return "";
         }

         SharedPreferences preferences = prefs;
         return preferences != null ? preferences.getString("api_key_calvomex", null) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getAPIKey");
         // Also the fallback when the stored value is not a String, since getString then throws
         // ClassCastException.
         return "";
      }
   }

   public static String getCustomerId() {
      // Stays "" for an absent key, no store, or an exception thrown before the assignment.
      String customerId = "";

      try {
         if (isKeyContained("customer_id_calvomex")) {
            SharedPreferences preferences = prefs;
            customerId = preferences != null ? preferences.getString("customer_id_calvomex", null) : null;
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "getCustomerId");
      }

      return customerId;
   }

   /**
    * The customer id that identification stored. Returns null when the key is absent or no store
    * exists; "" on exception.
    */
   public static String getIdentificationId() {
      // Same key as getCustomerId but without a contains check, so an absent key gives null where
      // getCustomerId gives "".
      try {
         SharedPreferences preferences = prefs;
         return preferences != null ? preferences.getString("customer_id_calvomex", null) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getIdentificationId");
         return "";
      }
   }

   public static String getCustomerInstanceId() {
      try {
         SharedPreferences preferences = prefs;
         String value = null;
         // Absent key or no store leaves value null.
         if (preferences != null && preferences.contains("customer_instance_id_calvomex")) {
            SharedPreferences current = prefs;
            if (current != null) {
               value = current.getString("customer_instance_id_calvomex", null);
            }
         }

         return value;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getCustomerInstanceId");
         // Unlike the other String getters, which fall back to "", this one returns "0" on
         // exception.
         return "0";
      }
   }

   public static String getDeepLink() {
      try {
         SharedPreferences preferences = prefs;
         // No store counts as absent, so the result is null rather than "".
         boolean contained = preferences != null ? preferences.contains("DEEP_LINK_NOTIFICATION_calvomex") : false;
         String value = null;
         if (contained) {
            SharedPreferences current = prefs;
            if (current != null) {
               value = current.getString("DEEP_LINK_NOTIFICATION_calvomex", null);
            }
         }

         return value;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getDeepLink");
         return "";
      }
   }

   public static Map<String, Object> getErrorEventMap() {
      try {
         SharedPreferences preferences = prefs;
         Map<String, Object> map;
         // No store or no stored entry yields a new empty LinkedHashMap, so those paths never
         // return null.
         if (preferences != null && preferences.contains("error_log_event_calvomex")) {
            NetworkClient gson = new NetworkClient(3);
            SharedPreferences current = prefs;
            // Parses the stored JSON with MapTypeToken's String-to-Integer map type, then casts
            // the result without a check to Map<String, Object>.
            map = (Map<String, Object>) gson.fromJson(current != null ? current.getString("error_log_event_calvomex", null) : null,
                  new MapTypeToken().getType());
         } else {
            map = new LinkedHashMap<>();
         }

         return map;
      } catch (Exception e) {
         // Logs through EventManager rather than ExceptionLogger, and a parse failure also ends
         // here with an empty map.
         new EventManager().exceptionLog(e, "getErrorEventMapFromSharedPreferences");
         return new LinkedHashMap<>();
      }
   }

   /**
    * Missing key gives FALSE, no store gives null, and an exception, such as a non-boolean value
    * stored under the name, gives FALSE.
    */
   public static Boolean getFeatureStatus(String featureName) {
      Intrinsics.checkNotNullParameter(featureName, "featureName");

      try {
         SharedPreferences preferences = prefs;
         // The flag is read twice, once for this debug log and once for the result.
         Log.d(TAG, "Feature Status"
               + String.valueOf(preferences != null ? Boolean.valueOf(preferences.getBoolean(featureName, false)) : null));
         SharedPreferences current = prefs;
         return current != null ? Boolean.valueOf(current.getBoolean(featureName, false)) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getFeatureStatus");
         return Boolean.FALSE;
      }
   }

   /**
    * Returns null when the key is absent or there is no store, and "" on exception.
    */
   public static String getFirebaseToken() {
      try {
         SharedPreferences preferences = prefs;
         String value = null;
         if (preferences != null && preferences.contains("firebase_token_calvomex")) {
            SharedPreferences logged = prefs;
            // The token itself is not written to the log.
            Log.d(TAG, "Firebase token = "
                  + (logged != null && logged.getString("firebase_token_calvomex", null) != null ? "[hidden]" : null));
            SharedPreferences current = prefs;
            if (current != null) {
               value = current.getString("firebase_token_calvomex", null);
            }
         }

         return value;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getFirebaseEvent");
         return "";
      }
   }

   /**
    * Returns false for a stored false, an absent key, no store and an exception alike, so callers
    * cannot tell these apart.
    */
   public static boolean getGenericKeyData(String key) {
      Intrinsics.checkNotNullParameter(key, "key");
      boolean result = false;

      try {
         SharedPreferences preferences = prefs;
         Log.d(TAG, "getGenericKeyData"
               + String.valueOf(preferences != null ? Boolean.valueOf(preferences.getBoolean(key, false)) : null));
         SharedPreferences current = prefs;
         if (current != null && current.getBoolean(key, false)) {
            result = true;
         }

         return result;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getGenericKeyData");
         return false;
      }
   }

   public static String getGenericKeyDataString(String key) {
      String value = "";
      Intrinsics.checkNotNullParameter(key, "key");

      try {
         SharedPreferences preferences = prefs;
         // value starts as "" and is reset to null only once the key is found, so an absent key or
         // no store returns "" while a present key returns its stored string.
         if (preferences != null ? preferences.contains(key) : false) {
            SharedPreferences current = prefs;
            value = null;
            if (current != null) {
               value = current.getString(key, null);
            }
         }

         return value;
      } catch (Exception e) {
         // A non-String value under the key makes getString throw, giving "" here.
         ExceptionLogger.log(e, "getGenericKeyDataString");
         return "";
      }
   }

   public static String getNotificationInstances() {
      // Same "" default as getGenericKeyDataString: the reset to null happens only when the key is
      // present.
      String value = "";

      try {
         SharedPreferences preferences = prefs;
         if (preferences != null && preferences.contains("active_notification_instances_calvomex")) {
            SharedPreferences current = prefs;
            value = null;
            if (current != null) {
               value = current.getString("active_notification_instances_calvomex", null);
            }
         }

         return value;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getNotificationInstances");
         return "";
      }
   }

   public static String getSessionCreatedTime() {
      try {
         // Absent key or no store returns "" before any logging; otherwise the stored time is
         // logged at debug level and returned.
         if (!isKeyContained("session_created_time_calvomex")) {
            return "";
         }

         SharedPreferences preferences = prefs;
         Log.d(TAG, "SessionCreatedTime = "
               + (preferences != null ? preferences.getString("session_created_time_calvomex", null) : null));
         SharedPreferences current = prefs;
         return current != null ? current.getString("session_created_time_calvomex", null) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getSessionCreatedTime");
         return "";
      }
   }

   public static String getSessionId() {
      try {
         // Same pattern as getApiKey: "" when absent or no store, the stored string otherwise.
         if (!isKeyContained("session_id_calvomex")) {
            return "";
         }

         SharedPreferences preferences = prefs;
         return preferences != null ? preferences.getString("session_id_calvomex", null) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getSessionId");
         return "";
      }
   }

   public static String getUniqueIdentity() {
      try {
         SharedPreferences preferences = prefs;
         // Absent key or no store gives null, not "".
         boolean contained = preferences != null ? preferences.contains("unique_identity_calvomex") : false;
         String value = null;
         if (contained) {
            SharedPreferences current = prefs;
            if (current != null) {
               value = current.getString("unique_identity_calvomex", null);
            }
         }

         return value;
      } catch (Exception e) {
         ExceptionLogger.log(e, "getUniqueIdentity");
         return "";
      }
   }

   /**
    * Only the first call creates the store; later calls with another context keep the first file.
    * For package "com.example.app" the file is "com.example.app+calvomex_prefs"; mode 0 is
    * Context.MODE_PRIVATE.
    */
   public static void init(Context context) {
      // Checked outside any try, so a null context throws to the caller, unlike accessor failures.
      if (context == null) {
         throw new IllegalArgumentException("Context cannot be null");
      } else {
         if (prefs == null) {
            prefs = context.getSharedPreferences(context.getApplicationInfo().packageName + "+calvomex_prefs", Context.MODE_PRIVATE);
         }

      }
   }

   /**
    * Reads the flag saveApiKeyStatus writes: null with no store, FALSE for an absent key or on
    * exception.
    */
   public static Boolean isApiKeyVerified() {
      try {
         SharedPreferences preferences = prefs;
         Log.d(TAG, "API KEY status = " + String.valueOf(
               preferences != null ? Boolean.valueOf(preferences.getBoolean("is_api_key_valid_calvomex", false)) : null));
         SharedPreferences current = prefs;
         return current != null ? Boolean.valueOf(current.getBoolean("is_api_key_valid_calvomex", false)) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "isAPIKeyVerified");
         return Boolean.FALSE;
      }
   }

   /**
    * Reads the flag saveAppPushNotificationStatus writes; absent key, no store and exception all
    * give false.
    */
   public static boolean isAppPushTokenSuccessful() {
      try {
         boolean result = false;
         SharedPreferences preferences = prefs;
         Log.d(TAG, "API KEY status = " + String.valueOf(
               preferences != null ? Boolean.valueOf(preferences.getBoolean("is_token_captured_calvomex", false)) : null));
         SharedPreferences current = prefs;
         if (current != null && current.getBoolean("is_token_captured_calvomex", false)) {
            result = true;
         }

         return result;
      } catch (Exception e) {
         ExceptionLogger.log(e, "isAppPushTokenSuccessful");
         return false;
      }
   }

   /**
    * getApiKey, getCustomerId, getSessionCreatedTime and getSessionId use this to choose their ""
    * default; no store counts as not contained.
    */
   public static boolean isKeyContained(String keyName) {
      Intrinsics.checkNotNullParameter(keyName, "keyName");

      try {
         SharedPreferences preferences = prefs;
         return preferences != null ? preferences.contains(keyName) : false;
      } catch (Exception e) {
         ExceptionLogger.log(e, "isKeyContained");
         return false;
      }
   }

   /**
    * Guards the store, the editor and the putBoolean result for null step by step; a missing store
    * makes it a no-op.
    */
   public static void saveAppInstalled(boolean isInstalledBefore) {
      try {
         SharedPreferences preferences = prefs;
         if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
               SharedPreferences.Editor updated = editor.putBoolean("app_installed_calvomex", isInstalledBefore);
               if (updated != null) {
                  updated.apply();
               }
            }
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "isAppInstalledBefore");
      }
   }

   /**
    * Reads the flag saveNotificationViewed writes: null with no store, FALSE for an absent key or
    * on exception.
    */
   public static Boolean isNotificationViewed() {
      try {
         SharedPreferences preferences = prefs;
         Log.d(TAG, "API KEY status = " + String.valueOf(
               preferences != null ? Boolean.valueOf(preferences.getBoolean("is_notification_viewed_calvomex", false)) : null));
         SharedPreferences current = prefs;
         return current != null ? Boolean.valueOf(current.getBoolean("is_notification_viewed_calvomex", false)) : null;
      } catch (Exception e) {
         ExceptionLogger.log(e, "isAPIKeyVerified");
         return Boolean.FALSE;
      }
   }

   /**
    * Reads the flag saveIdentityStatus writes; absent key, no store or exception all give false.
    */
   public static boolean isUniqueIdentityCaptured() {
      try {
         boolean result = false;
         SharedPreferences preferences = prefs;
         Log.d(TAG, "isUniqueIdentityCaptured = " + String.valueOf(preferences != null
               ? Boolean.valueOf(preferences.getBoolean("is_unique_identity_successful_calvomex", false)) : null));
         SharedPreferences current = prefs;
         if (current != null && current.getBoolean("is_unique_identity_successful_calvomex", false)) {
            result = true;
         }

         return result;
      } catch (Exception e) {
         ExceptionLogger.log(e, "isUniqueIdentityCaptured");
         return false;
      }
   }

   /**
    * Since apply updates memory at once, the next contains-based read sees the key as gone:
    * getApiKey on the API key then returns "" and getDeepLink on its key returns null.
    */
   public static void removeKey(String key) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.remove(key);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "removeKey");
      }
   }

   /**
    * Only the key text is stored; its verified flag lives apart via saveApiKeyStatus, so saving a
    * new key leaves the old status as it was.
    */
   public static void saveApiKey(String apiKey) {
      Intrinsics.checkNotNullParameter(apiKey, "apiKey");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("api_key_calvomex", apiKey);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveAPIKey");
      }
   }

   /**
    * Read back by isApiKeyVerified, which returns null rather than false when no store exists.
    */
   public static void saveApiKeyStatus(boolean isValid) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean("is_api_key_valid_calvomex", isValid);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveAPIKeyStatus");
      }
   }

   /**
    * Read back by isAppPushTokenSuccessful.
    */
   public static void saveAppPushNotificationStatus(boolean isSuccessful) {
      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putBoolean("is_token_captured_calvomex", isSuccessful);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveAppPushNotificationStatus");
      }
   }

   /**
    * Writes the key that both getCustomerId and getIdentificationId read.
    */
   public static void saveCustomerId(String customerId) {
      Intrinsics.checkNotNullParameter(customerId, "customerId");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("customer_id_calvomex", customerId);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveCustomerId");
      }
   }

   /**
    * Read back by getCustomerInstanceId, which yields null for an absent key.
    */
   public static void saveCustomerInstanceId(String cusInstanceId) {
      Intrinsics.checkNotNullParameter(cusInstanceId, "cusInstanceId");

      try {
         SharedPreferences preferences = prefs;
         SharedPreferences.Editor editor = preferences != null ? preferences.edit() : null;
         if (editor != null) {
            editor.putString("customer_instance_id_calvomex", cusInstanceId);
         }
         if (editor != null) {
            editor.apply();
         }
      } catch (Exception e) {
         ExceptionLogger.log(e, "saveCustomerInstanceId");
      }
   }
}
