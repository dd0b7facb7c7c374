package app.session;

/** Set skipDelay to let the payload timing gates pass at once; read under this object's lock. */
public final class SessionState {
    public boolean skipDelay;
}
