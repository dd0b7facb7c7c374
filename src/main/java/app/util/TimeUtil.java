package app.util;

/** The tracker jobs' name for app.time.TimeUtil. */
public final class TimeUtil {
    private TimeUtil() {
    }

    public static long toMillis(double seconds) {
        return app.time.TimeUtil.secondsToMillis(seconds);
    }
}
