package app.events;

/** String building for log lines. */
public final class PostEventTask {
    private PostEventTask() {
    }

    /** The three parts in order, left open for more. */
    public static StringBuilder concat(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }
}
