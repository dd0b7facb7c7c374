package app.data;

import app.diagnostics.Diagnostics;
import app.logging.Logs;
import app.store.Logger;

/**
 * The consent state a request carries: the phase, when it was entered and whether consent is
 * forwarded.
 */
public final class ConsentData
{
	public static final Logger logger = Logs.with(Diagnostics.debug(), Diagnostics.debug(), "Tracker", "ConsentData");

	public final int phase;
	public final long stateTime;
	public final boolean forwarded;

	public ConsentData(final int phase, final long stateTime, final boolean forwarded)
	{
		this.phase = phase;
		this.stateTime = stateTime;
		this.forwarded = forwarded;
	}
}
