package app.timing;

/** A gate job's decision: pass now, pass after a delay, or stay blocked until asked again. */
public class Timing {
    public static final long BLOCKED = -1L;

    /** 0 passes now, more passes after that many milliseconds, BLOCKED does not pass. */
    public final long delayMs;

    protected Timing(long delayMs) {
        this.delayMs = delayMs;
    }

    public static Timing now() {
        return new Timing(0L);
    }

    public static Timing blocked() {
        return new Timing(BLOCKED);
    }

    public static Timing after(long ms) {
        return new Timing(Math.max(0L, ms));
    }
}
