/*
 * Hands out LogRegistry.INSTANCE as the tracker's shared LoggerApi.
 */
package app.trackerlog;

import app.diagnostics.LogRegistry;
import app.log.LoggerApi;

public final class TrackerLog
{
	private TrackerLog()
	{
	}

	public static LoggerApi getLogger()
	{
		return LogRegistry.INSTANCE;
	}
}
