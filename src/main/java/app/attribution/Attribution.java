package app.attribution;

import app.register.RegisterApiTask;

/** An install attribution answer as it reaches a listener. */
public final class Attribution {
    private final RegisterApiTask result;

    public Attribution(RegisterApiTask result) {
        this.result = result;
    }
}
