package response;

import app.http.NetworkResponse;

import json.JsonElementApi;
import json.JsonObject;
import json.JsonObjectApi;

/**
 * The outcome of one request: the response as its callers read it, with the retry verdict, the
 * wait before a retry and the timing.
 */
public final class NetworkResult extends NetworkResponse {
   public final boolean retry;
   public final long delayMillis;
   public final long startTime;
   public final long durationMillis;

   public NetworkResult(boolean success, boolean retry, long delayMillis, long startTime, long durationMillis, JsonObject summary, JsonElementApi data, JsonObjectApi headers) {
      super(success, summary, data, headers);
      this.retry = retry;
      this.delayMillis = delayMillis;
      this.startTime = startTime;
      this.durationMillis = durationMillis;
   }
}
