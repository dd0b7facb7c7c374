package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Permission helper.
 */
public final class E1_2 {
   private E1_2() {
   }

   /** Whether this process holds the permission; false if the check throws. */
   public static boolean l(Context context, String permission) {
      try {
         return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
      } catch (Throwable e) {
         return false;
      }
   }
}
