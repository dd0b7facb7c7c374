package app.component;

/**
 * A piece of tracker state kept in the tracker's storage. It loads itself with load() and follows
 * the tracker's enabled flag; onSetEnabled runs when the flag changes.
 */
public abstract class Component
{
	public final Object storage;
	private boolean enabled = true;

	public Component(final Object store)
	{
		this.storage = store;
	}

	public abstract void load();

	public void onSetEnabled(final boolean enabled)
	{
	}

	public final synchronized void setEnabled(final boolean enabled)
	{
		if (this.enabled != enabled) {
			this.enabled = enabled;
			onSetEnabled(enabled);
		}
	}

	public final synchronized boolean isEnabled()
	{
		return this.enabled;
	}
}
