package app.io;

/** How a work job starts: the time it may take before it times out (0 for no timeout). */
public class CaptureEventTask {
    public final long timeoutMs;

    public CaptureEventTask(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public static CaptureEventTask immediate() {
        return new CaptureEventTask(0L);
    }
}
