/*
 * Bridges the runner's gate calls to the tracker jobs' types: each final override casts the
 * app.jobs.JobContext it gets to app.job.JobContext and forwards it to the abstract method a
 * subclass implements.
 */
package app.job;

import app.jobrun.RunDecision;
import app.jobstart.StartResult;
import app.logging.ClassLoggerApi;
import app.skip.SkipState;
import app.timing.Timing;

/** A tracker gate, run like app.jobs.BaseTrackerJob: startResult and shouldRun stand for prepareSkip and getTimingResult. */
public abstract class BaseTrackerJob extends app.jobs.BaseTrackerJob {

    public BaseTrackerJob(String name, ClassLoggerApi logger) {
        super(name, logger);
    }

    public abstract StartResult startResult(JobContext ctx);

    public abstract RunDecision shouldRun(JobContext ctx);

    @Override
    public final SkipState prepareSkip(app.jobs.JobContext ctx) {
        return startResult((JobContext) ctx);
    }

    @Override
    public final Timing getTimingResult(app.jobs.JobContext ctx) {
        // A RunDecision with delay 0 passes the gate, while doNotRun or any positive delay keeps
        // dependent jobs waiting.
        return shouldRun((JobContext) ctx);
    }
}
