package app.jobs;

import app.logging.ClassLoggerApi;
import app.result.JobResult;
import app.result.JobStatus;
import app.store.Logger;
import app.threads.ThreadType;

import java.util.ArrayList;
import java.util.List;

/**
 * A job with work to do. It runs through a JobRunner once every job it depends on by name has
 * passed: getTimeout once, then, unless hasNothingToDo says there is nothing to do, reset and
 * process until process gives a completed result, which goes to onSuccess.
 */
public abstract class BaseQueueJob {
    public final String name;
    public final List<String> dependencies;
    public final Enum<?> threadType;
    public final ClassLoggerApi logger;
    /** When the job first started, in milliseconds. */
    public volatile long startTime;
    /** When the job was made, in milliseconds. */
    public final long createdAt = System.currentTimeMillis();

    JobRunner runner;
    boolean requested = true;
    boolean started;
    boolean running;
    boolean parked;
    /** A result handed in while the run that waits for it had not parked yet. */
    JobResult pendingResult;
    int attempt;
    volatile boolean active;

    public BaseQueueJob(String name, List dependencies, int priority, ThreadType threadType, Logger logger) {
        this(name, dependencies, priority, (Enum<?>) threadType, logger);
    }

    @SuppressWarnings("unchecked")
    protected BaseQueueJob(String name, List dependencies, int priority, Enum<?> threadType, ClassLoggerApi logger) {
        this.name = name;
        this.dependencies = new ArrayList<String>(dependencies);
        this.threadType = threadType;
        this.logger = logger;
    }

    public abstract JobResult process(JobContext jobContext, int attempt);

    public abstract void onSuccess(JobContext jobContext, Object result, boolean finished, boolean timedOut);

    public abstract void reset(JobContext jobContext);

    /** How the job starts: its timeout. */
    public abstract JobTimeout getTimeout(JobContext jobContext);

    /** True when there is nothing to do now. */
    public abstract boolean hasNothingToDo(JobContext jobContext);

    /** Asks for another run once the current one, if any, is over. */
    public final void requestRun() {
        JobRunner current = runner;
        if (current != null) {
            current.request(this);
        } else {
            requested = true;
        }
    }

    /** Between its start and its completion or timeout. */
    public final boolean isActive() {
        return active;
    }

    /** Hands a result to a job that is parked waiting for one. */
    public final void setResult(JobResult result, JobStatus status) {
        JobRunner current = runner;
        if (current != null && status == JobStatus.RunningAsync) {
            current.resume(this, result);
        }
    }

    /** The runner that runs this job, with the services it holds. */
    public final JobRunner getServices() {
        return runner;
    }
}
