package app.result;

/**
 * What one run of a work job gives the runner: a status, a delay in milliseconds (negative for
 * none) and the job's output.
 */
public class JobResult {
    /** Done: the value goes to the job's onSuccess. */
    public static final int COMPLETE = 1;
    /** Run process again after the delay. */
    public static final int RETRY = 2;
    /** The job was no longer active; nothing to hand on. */
    public static final int INACTIVE = 3;
    /** Parked until a result is set from outside (see BaseQueueJob.setResult). */
    public static final int WAIT_ASYNC = 5;
    /** Resume a parked job: run process again. */
    public static final int RESUME = 6;

    public final int status;
    public final long delayMs;
    public final Object value;

    public JobResult(int status, long delayMs, Object value) {
        this.status = status;
        this.delayMs = delayMs;
        this.value = value;
    }

    public static JobResult complete(Object value) {
        return new JobResult(COMPLETE, -1L, value);
    }

    public static JobResult inactive() {
        return new JobResult(INACTIVE, -1L, null);
    }
}
