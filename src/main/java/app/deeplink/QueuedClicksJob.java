/*
 * Sends queued click payloads one at a time. Each process call hands the next item of the
 * tracker's clicks queue to QueueProcessor and returns its JobResult. getTimeout subscribes the
 * job to that queue, so a queue state of 1 requests another run, and hasNothingToDo reports idle
 * when the queue is empty.
 */
package app.deeplink;

import app.diagnostics.LogRegistry;
import app.jobs.JobTimeout;
import app.jobs.BaseQueueJob;
import app.jobs.JobContext;
import app.logging.Logs;
import app.payload.PayloadQueue;
import app.payload.QueueListener;
import app.queue.QueueProcessor;
import app.result.JobResult;
import app.store.Logger;
import app.threads.ThreadType;
import app.tracker.Tracker;
import app.util.Shortcuts;

import android.util.Pair;

import java.util.List;

public final class QueuedClicksJob extends BaseQueueJob implements QueueListener {
    public static final String payloadQueueName;
    public static final Logger LOG;
    /**
     * Counter passed to QueueProcessor on each call. It is raised only when QueueProcessor reports
     * true, and reset sets it back to 1.
     */
    public int processedCount;

    static {
        payloadQueueName = "JobPayloadQueueClicks";
        LogRegistry registry = Logs.getRegistry();
        LOG = Shortcuts.createLogger(registry, registry, "Tracker", payloadQueueName);
    }

    @Override
    public final void onStateChanged(int state) {
        // Any state other than 1 is ignored.
        if (state != 1) {
            return;
        }
        requestRun();
    }

    @Override
    public final JobResult process(JobContext jobContext, int attempt) {
        int count = this.processedCount;
        Tracker tracker = jobContext.tracker;
        PayloadQueue clicksQueue = tracker.getClicksQueue();
        // pair.first tells whether the item counts toward processedCount, and pair.second is the
        // result returned to the scheduler.
        Pair pair = QueueProcessor.processNext(LOG, count, jobContext, clicksQueue);
        if ((Boolean) pair.first) {
            this.processedCount++;
        }
        return (JobResult) pair.second;
    }

    @Override
    public final void onSuccess(JobContext jobContext, Object result, boolean finished, boolean timedOut) {
    }

    @Override
    public final void reset(JobContext jobContext) {
        this.processedCount = 1;
    }

    @Override
    public final JobTimeout getTimeout(JobContext jobContext) {
        jobContext.tracker.getClicksQueue().addListener(this);
        // No timeout applies to this job.
        return JobTimeout.none();
    }

    @Override
    public final boolean hasNothingToDo(JobContext jobContext) {
        return jobContext.tracker.getClicksQueue().count() == 0;
    }

    public QueuedClicksJob(String name, List dependencies, int priority, ThreadType threadType, Logger logger) {
        super(name, dependencies, priority, threadType, logger);
    }
}
