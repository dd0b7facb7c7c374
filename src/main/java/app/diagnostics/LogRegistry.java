package app.diagnostics;

import app.debug.DebugSource;
import app.logging.DebugLogger;

/**
 * The one log sink of the tracker. Every logger writes through it to the platform log, by way of
 * DebugLogger's level filter and line splitting.
 */
public final class LogRegistry
	implements DebugSource
{
	public static final LogRegistry INSTANCE = new LogRegistry();

	private final DebugLogger debugLogger = new DebugLogger();

	private LogRegistry()
	{
	}

	@Override
	public void log(final int priority, final Object message, final String tag, final String name)
	{
		debugLogger.log(priority, message, tag, name);
	}
}
