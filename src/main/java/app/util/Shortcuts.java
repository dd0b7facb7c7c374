package app.util;

import app.diagnostics.LogRegistry;
import app.store.Logger;

public final class Shortcuts
{
	private Shortcuts()
	{
	}

	public static Logger createLogger(final LogRegistry sink, final LogRegistry secondSink, final String tag, final String name)
	{
		return new Logger(sink, secondSink, tag, name);
	}
}
