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

	/**
	 * A builder holding prefix, index and suffix, for the caller to append the rest of a message to.
	 */
	public static StringBuilder indexMessage(int index, String prefix, String suffix)
	{
		return new StringBuilder().append(prefix).append(index).append(suffix);
	}
}
