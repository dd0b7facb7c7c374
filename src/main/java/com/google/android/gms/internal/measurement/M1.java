package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.net.ConnectivityManager;

/**
 * System service helpers.
 */
public final class M1 {
   private M1() {
   }

   public static ConnectivityManager f(Context context) {
      return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   }
}
