package app.tracker;

import app.component.Component;
import app.storage.Storage;

/**
 * The persisted consent phase and the time it was entered, under "privacy.*" keys. Phase 1 asks
 * for consent and phase 3 restricts tracking; with no stored phase the state is 0 since this start.
 */
public final class AttributionState
	extends Component
{
	/** The start this state was loaded for. */
	public final long startedAt;

	private int state;
	private long stateTime;

	public AttributionState(final Storage storage, final long startedAt)
	{
		super(storage);
		this.startedAt = startedAt;
	}

	@Override
	public final synchronized void load()
	{
		final Storage storage = (Storage) this.storage;
		this.state = storage.getInt("privacy.state", 0);
		this.stateTime = storage.getLong("privacy.state_time", this.startedAt);
	}

	public final synchronized int getState()
	{
		return this.state;
	}

	public final synchronized long getStateTime()
	{
		return this.stateTime;
	}
}
