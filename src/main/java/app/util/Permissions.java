package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission helper.
 */
public final class Permissions {
   private Permissions() {
   }

   /** Whether this process holds the permission; false if the check throws. */
   public static boolean isGranted(Context context, String permission) {
      try {
         return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
      } catch (Throwable e) {
         return false;
      }
   }
}
