package callback;

import com.google.android.gms.common.ConnectionResult;

/**
 * Told the result of connecting to a play-services service.
 */
public interface ConnectionResultCallback {
   void onConnectionResult(ConnectionResult result);
}
