package response;

/**
 * An evaluator's verdict on one request: success, or failure with a retry flag and a delay in
 * milliseconds (a negative delay asks for the client's backoff schedule).
 */
public final class Evaluation {
   public final boolean success;
   public final boolean retry;
   public final long delayMillis;

   public Evaluation(boolean success, boolean retry, long delayMillis) {
      this.success = success;
      this.retry = retry;
      this.delayMillis = delayMillis;
   }
}
