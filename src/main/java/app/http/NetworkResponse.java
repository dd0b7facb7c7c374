package app.http;

import json.JsonElementApi;
import json.JsonObject;
import json.JsonObjectApi;

/**
 * What a request's caller reads: whether it succeeded, the details recorded while it ran (url,
 * method, headers, response code, error, duration), the response headers and the response element.
 * A failed request carries empty headers and an empty element.
 */
public class NetworkResponse {
   public final boolean success;
   public final JsonObject summary;
   public final JsonObjectApi headers;
   public final JsonElementApi data;

   protected NetworkResponse(boolean success, JsonObject summary, JsonElementApi data, JsonObjectApi headers) {
      this.success = success;
      this.summary = summary;
      this.data = data;
      this.headers = headers;
   }
}
