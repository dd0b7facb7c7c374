package response;

import json.JsonElementApi;

/**
 * Decides whether a request counts as a success; completed is true when the HTTP exchange finished.
 */
public interface ResultEvaluator {
   Evaluation evaluate(int attempt, boolean completed, JsonElementApi response);
}
