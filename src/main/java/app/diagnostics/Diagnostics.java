/*
 * Hands loggers, such as ConsentData's, the single LogRegistry sink.
 */
package app.diagnostics;

import app.debug.DebugSource;

public final class Diagnostics
{
	private Diagnostics()
	{
	}

	public static DebugSource debug()
	{
		return LogRegistry.INSTANCE;
	}
}
