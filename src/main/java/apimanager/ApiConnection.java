package apimanager;

import com.google.android.gms.common.ConnectionResult;

/**
 * One API connection, told when connecting to its service failed.
 */
public interface ApiConnection {
   void onConnectionFailed(ConnectionResult result);
}
