package app.skip;

/** Asked of a gate before its decision: whether to pass it without asking. */
public class SkipState {
    public final boolean skip;

    public SkipState(boolean skip) {
        this.skip = skip;
    }

    public static SkipState none() {
        return new SkipState(false);
    }
}
