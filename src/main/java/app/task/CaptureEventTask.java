package app.task;

/** The tracker jobs' name for a work job's start (see app.io.CaptureEventTask). */
public final class CaptureEventTask extends app.io.CaptureEventTask {
    public CaptureEventTask(long timeoutMs) {
        super(timeoutMs);
    }

    public static CaptureEventTask create() {
        return new CaptureEventTask(0L);
    }
}
