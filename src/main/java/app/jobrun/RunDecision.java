package app.jobrun;

import app.timing.Timing;

/** The tracker jobs' name for a gate's decision (see app.timing.Timing). */
public final class RunDecision extends Timing {
    private RunDecision(long delayMs) {
        super(delayMs);
    }

    public static RunDecision runNow() {
        return new RunDecision(0L);
    }

    public static RunDecision doNotRun() {
        return new RunDecision(BLOCKED);
    }

    public static RunDecision runAfterDelay(long ms) {
        return new RunDecision(Math.max(0L, ms));
    }
}
