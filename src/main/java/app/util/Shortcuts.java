package app.util;

/**
 * Small text helpers shared by the SDK's classes.
 */
public final class Shortcuts {
    private Shortcuts() {
    }

    /**
     * A builder holding prefix, index and suffix, for the caller to append the rest of a message to.
     */
    public static StringBuilder indexMessage(int index, String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(index).append(suffix);
    }
}
