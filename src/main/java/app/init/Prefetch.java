package app.init;

<<<<<<< HEAD
/** A deferred deeplink the init response already holds: whether there is one, and its data (a JsonMap). */
public final class Prefetch {
    public boolean available;
    public Object data;
=======
/**
 * A deeplink the init response carries ready for the first launch.
 */
public final class Prefetch
{
	public boolean available;
	public Object data;
>>>>>>> tracker-state
}
