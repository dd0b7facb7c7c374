package app.state;

/** Set ready to let the timed payload gate pass at once; read under this object's lock. */
public final class RuntimeState {
    public boolean ready;
}
