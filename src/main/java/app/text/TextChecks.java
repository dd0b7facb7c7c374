package app.text;

public final class TextChecks {
    private TextChecks() {
    }

    /** True for null or "". */
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
