package app.job;

/** The tracker jobs' name for a work job's start (see app.jobs.JobTimeout). */
public final class JobTimeout extends app.jobs.JobTimeout {
    public JobTimeout(long timeoutMs) {
        super(timeoutMs);
    }

    public static JobTimeout none() {
        return new JobTimeout(0L);
    }
}
