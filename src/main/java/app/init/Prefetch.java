package app.init;

/**
 * A deeplink the init response carries ready for the first launch.
 */
public final class Prefetch
{
	public boolean available;
	public Object data;
}
