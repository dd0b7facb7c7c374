package app.job;

import app.jobresult.JobResult;
import app.logging.ClassLoggerApi;
import app.threading.ThreadType;

import java.util.List;

/**
 * A tracker job with work to do, run by the same runner as app.jobs.BaseQueueJob: onStart,
 * isQueueEmpty, reset, runJob and onOutput stand for getTimeout, hasNothingToDo, reset, process
 * and onSuccess.
 */
public abstract class BaseQueueJob extends app.jobs.BaseQueueJob {

    public BaseQueueJob(String name, List<String> parents, int priority, ThreadType threadType, ClassLoggerApi logger) {
        super(name, parents, priority, threadType, logger);
    }

    public abstract JobTimeout onStart(JobContext ctx);

    /** True when there is nothing to do now. */
    public abstract boolean isQueueEmpty(JobContext ctx);

    public abstract void reset(JobContext ctx);

    public abstract JobResult runJob(JobContext ctx, int workerId);

    public abstract void onOutput(JobContext ctx, Object output, boolean isFromCache, boolean jobFinished);

    @Override
    public final app.jobs.JobTimeout getTimeout(app.jobs.JobContext ctx) {
        return onStart((JobContext) ctx);
    }

    @Override
    public final boolean hasNothingToDo(app.jobs.JobContext ctx) {
        return isQueueEmpty((JobContext) ctx);
    }

    @Override
    public final void reset(app.jobs.JobContext ctx) {
        reset((JobContext) ctx);
    }

    @Override
    public final app.result.JobResult process(app.jobs.JobContext ctx, int attempt) {
        return runJob((JobContext) ctx, attempt);
    }

    @Override
    public final void onSuccess(app.jobs.JobContext ctx, Object result, boolean finished, boolean timedOut) {
        onOutput((JobContext) ctx, result, false, finished);
    }
}
