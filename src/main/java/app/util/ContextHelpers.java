package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Log;

import kotlin.Unit;

import app.events.NoEventKind;

/**
 * System service helpers.
 */
public final class ContextHelpers {
   private ContextHelpers() {
   }

   public static ConnectivityManager connectivityManager(Context context) {
      return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
   }

   /**
    * A system-event task whose kind names no event: nothing is posted, and the task completes.
    */
   public static Object noSystemEvent(Context context, NoEventKind outcome) {
      Log.d("ContextHelpers", "No system event for " + (outcome == NoEventKind.KIND_6 ? "kind 6" : "this kind"));
      return Unit.INSTANCE;
   }
}
