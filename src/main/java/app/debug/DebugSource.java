package app.debug;

import app.log.LoggerApi;

/**
 * The log sink under the name the tracker's own logger is built from.
 */
public interface DebugSource
	extends LoggerApi
{
}
