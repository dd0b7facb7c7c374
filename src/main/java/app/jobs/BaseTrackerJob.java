package app.jobs;

import app.logging.ClassLoggerApi;
import app.skip.SkipState;
import app.store.Logger;
import app.timing.Timing;

/**
 * A gate: a decision that the jobs depending on its name wait for. The runner asks prepareSkip,
 * then getTimingResult, whenever a dependent job is due to run.
 */
public abstract class BaseTrackerJob {
    public final String name;
    public final ClassLoggerApi logger;
    boolean finished;

    public BaseTrackerJob(String name, Logger logger) {
        this(name, (ClassLoggerApi) logger);
    }

    protected BaseTrackerJob(String name, ClassLoggerApi logger) {
        this.name = name;
        this.logger = logger;
    }

    public abstract SkipState prepareSkip(JobContext jobContext);

    public abstract Timing getTimingResult(JobContext jobContext);

    /** Called once, the first time the gate passes. */
    public void onFinished(JobContext jobContext, boolean finished) {
    }
}
