package app.init;

/** A deferred deeplink the init response already holds: whether there is one, and its data (a JsonMap). */
public final class Prefetch {
    public boolean available;
    public Object data;
}
