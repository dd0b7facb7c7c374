package com.google.android.gms.internal.measurement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import kotlin.Unit;

import o5.C_2;

/**
 * System service helpers.
 */
public final class M1 {
   private M1() {
   }

   public static ConnectivityManager f(Context context) {
      return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   }

   /**
    * A system-event task whose kind names no event: nothing is posted, and the task completes.
    */
   public static Object k(Context context, C_2 outcome) {
      Log.d("M1", "No system event for " + (outcome == C_2.b ? "kind 6" : "this kind"));
      return Unit.INSTANCE;
   }
}
