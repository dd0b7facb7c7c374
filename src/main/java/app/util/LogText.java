package app.util;

/** String building for log lines. */
public final class LogText {
    private LogText() {
    }

    /** The three parts in order, left open for more. */
    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
