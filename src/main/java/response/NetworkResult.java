package response;

import json.JsonElementApi;
import json.JsonObject;
import json.JsonObjectApi;

/**
 * The outcome of one request. summary holds the details recorded while it ran (url, method,
 * headers, response code, error, duration).
 */
public final class NetworkResult {
   public final boolean success;
   public final boolean retry;
   public final long delayMillis;
   public final long startTime;
   public final long durationMillis;
   public final JsonObject summary;
   public final JsonElementApi data;
   public final JsonObjectApi headers;

   public NetworkResult(boolean success, boolean retry, long delayMillis, long startTime, long durationMillis, JsonObject summary, JsonElementApi data, JsonObjectApi headers) {
      this.success = success;
      this.retry = retry;
      this.delayMillis = delayMillis;
      this.startTime = startTime;
      this.durationMillis = durationMillis;
      this.summary = summary;
      this.data = data;
      this.headers = headers;
   }
}
