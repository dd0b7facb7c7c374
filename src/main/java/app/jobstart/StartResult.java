package app.jobstart;

import app.skip.SkipState;

/** The tracker jobs' name for a gate's skip flag (see app.skip.SkipState). */
public final class StartResult extends SkipState {
    public StartResult(boolean skip) {
        super(skip);
    }

    public static StartResult create() {
        return new StartResult(false);
    }
}
