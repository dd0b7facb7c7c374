package app.jobresult;

/** The tracker jobs' name for a work job's result (see app.result.JobResult). */
public class JobResult extends app.result.JobResult {
    public JobResult(int status, long delayMs, Object value) {
        super(status, delayMs, value);
    }

    public static JobResult complete() {
        return new JobResult(COMPLETE, -1L, null);
    }

    /** Run again after the delay, as after a failed send. */
    public static JobResult retryAfter(long delayMs) {
        return new JobResult(RETRY, Math.max(0L, delayMs), null);
    }
}
