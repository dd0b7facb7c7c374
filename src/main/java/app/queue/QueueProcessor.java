/*
 * Passes one queue step to PayloadSender.send and returns its two results unchanged.
 */
package app.queue;

import app.jobs.JobContext;
import app.payload.PayloadQueue;
import app.payloadsend.PayloadSender;
import app.result.JobResult;
import app.store.Logger;

import android.util.Pair;

/** The deeplink jobs' name for PayloadSender.send. */
public final class QueueProcessor {
    private QueueProcessor() {
    }

    public static Pair<Boolean, JobResult> processNext(Logger logger, int attempt, JobContext ctx, PayloadQueue queue) {
        Pair<Boolean, app.jobresult.JobResult> sent = PayloadSender.send(logger, attempt, ctx, queue);
        // A new pair is built from the same two values to fit the declared pair type.
        return new Pair<>(sent.first, sent.second);
    }
}
