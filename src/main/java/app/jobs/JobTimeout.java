package app.jobs;

/** How a work job starts: the time it may take before it times out (0 for no timeout). */
public class JobTimeout {
    public final long timeoutMs;

    public JobTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public static JobTimeout none() {
        return new JobTimeout(0L);
    }
}
