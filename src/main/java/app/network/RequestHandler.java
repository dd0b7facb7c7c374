package app.network;

import json.JsonElementApi;
import response.Evaluation;
import response.ResultEvaluator;

/**
 * Judges a request's result. Kind 12, the deeplink unwrap step, takes any completed exchange as a
 * success, a redirect included, so that its caller can read the location header; a request that
 * did not complete fails and may be retried after the client's backoff.
 */
public final class RequestHandler implements ResultEvaluator {
   public RequestHandler(int kind) {
   }

   @Override
   public Evaluation evaluate(int attempt, boolean completed, JsonElementApi response) {
      return new Evaluation(completed, !completed, -1L);
   }
}
