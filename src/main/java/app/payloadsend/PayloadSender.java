package app.payloadsend;

import app.http.NetworkResponse;
import app.jobresult.JobResult;
import app.logging.ClassLoggerApi;
import app.payload.Payload;
import app.payload.PayloadQueue;

import android.util.Pair;

import response.NetworkResult;

/**
 * Sends the oldest payload of a queue. The pair says whether the attempt failed (so the job counts
 * its attempt up, and the next wait grows) and what the job does next: run again at once while
 * payloads are left, retry after the client's wait, or complete when the queue is empty. A payload
 * that the client says not to retry is dropped.
 */
public final class PayloadSender {
    private PayloadSender() {
    }

    public static Pair<Boolean, JobResult> send(ClassLoggerApi logger, int attempt, app.jobs.JobContext ctx, PayloadQueue queue) {
        Payload payload = queue.peek();
        if (payload == null) {
            return new Pair<>(false, JobResult.complete());
        }
        NetworkResponse response = payload.send(ctx.instance.context, attempt,
                ctx.tracker.getDeviceTracker().getInitResponse().networking.retryWaits());
        if (!response.success && ((NetworkResult) response).retry) {
            long wait = ((NetworkResult) response).delayMillis;
            logger.debug("Send of a " + payload.type + " payload failed at attempt " + attempt + ", retrying in " + wait + " ms");
            return new Pair<>(true, JobResult.retryAfter(wait));
        }
        queue.remove(payload);
        logger.debug((response.success ? "Sent a " : "Dropped a ") + payload.type + " payload");
        return new Pair<>(false, queue.count() > 0 ? JobResult.retryAfter(0L) : JobResult.complete());
    }
}
