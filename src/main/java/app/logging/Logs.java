/*
 * Static helpers behind a private constructor: with builds a store.Logger from two debug sources,
 * getRegistry returns the shared LogRegistry.INSTANCE, and log writes at info level.
 */
package app.logging;

import app.debug.DebugSource;
import app.diagnostics.LogRegistry;
import app.store.Logger;

public final class Logs
{
	private Logs()
	{
	}

	public static Logger with(final DebugSource sink, final DebugSource secondSink, final String tag, final String name)
	{
		return new Logger(sink, secondSink, tag, name);
	}

	public static LogRegistry getRegistry()
	{
		return LogRegistry.INSTANCE;
	}

	/** Logs a message at info level through the given logger. */
	public static void log(final String message, final Logger logger)
	{
		logger.info(message);
	}
}
