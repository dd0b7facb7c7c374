package app.time;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** Example: 1.5 gives 1,500. */
    public static long secondsToMillis(double seconds) {
        return Math.round(seconds * 1000.0d);
    }

    /** The seconds elapsed since the given time in milliseconds. */
    public static double millisToSeconds(long sinceMillis) {
        return (System.currentTimeMillis() - sinceMillis) / 1000.0d;
    }
}
