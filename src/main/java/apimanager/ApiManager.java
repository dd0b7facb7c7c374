package apimanager;

import android.os.Handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the API connections by key and the handler that their callbacks run on.
 */
public final class ApiManager {
   public final Handler handler;
   public final Map<ApiKey, ApiConnection> connections = new ConcurrentHashMap<>();

   public ApiManager(Handler handler) {
      this.handler = handler;
   }
}
