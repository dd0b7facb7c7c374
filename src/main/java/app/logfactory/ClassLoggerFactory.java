/*
 * Wraps two sinks, a tag and a name in a store.Logger, handed back as a ClassLoggerApi.
 */
package app.logfactory;

import app.log.LoggerApi;
import app.logging.ClassLoggerApi;
import app.store.Logger;

public final class ClassLoggerFactory
{
	private ClassLoggerFactory()
	{
	}

	public static ClassLoggerApi build(final LoggerApi sink, final LoggerApi secondSink, final String tag, final String name)
	{
		return new Logger(sink, secondSink, tag, name);
	}
}
