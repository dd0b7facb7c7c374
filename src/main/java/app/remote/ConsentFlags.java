/*
 * Two mutable consent flags, set by RemoteConfig.Lists from its consent section.
 */
package app.remote;

public final class ConsentFlags
{
	public boolean enabled;
	public boolean forwarded;
}
