package tasks;

import app.network.NetworkClient;

import com.google.android.gms.common.ConnectionResult;

/**
 * Runs a callback on the handler it is posted to. Kind 6 hands a failed connection result to the
 * relaying NetworkClient's connection; a successful one needs nothing more.
 */
public final class CallbackRunnable implements Runnable {
   private final Object owner;
   private final int kind;
   private final ConnectionResult result;

   public CallbackRunnable(Object owner, int kind, ConnectionResult result) {
      this.owner = owner;
      this.kind = kind;
      this.result = result;
   }

   @Override
   public void run() {
      if (kind == 6 && !result.isSuccess()) {
         ((NetworkClient) owner).notifyConnectionFailed(result);
      }
   }
}
