package app.store;

import android.util.Log;

import app.log.LoggerApi;
import app.logging.ClassLoggerApi;

/**
 * A logger bound to a tag and a class name. It writes to its sink, and also to the second sink when
 * that is another one. Priorities are Android's: trace 2, debug 3, info 4.
 */
public final class Logger
	implements ClassLoggerApi
{
	private final LoggerApi sink;
	private final LoggerApi secondSink;
	private final String tag;
	private final String name;

	public Logger(final LoggerApi sink, final LoggerApi secondSink, final String tag, final String name)
	{
		this.sink = sink;
		this.secondSink = secondSink;
		this.tag = tag;
		this.name = name;
	}

	public void trace(final Object message)
	{
		log(Log.VERBOSE, message);
	}

	@Override
	public void debug(final String message)
	{
		log(Log.DEBUG, message);
	}

	public void info(final String message)
	{
		log(Log.INFO, message);
	}

	private void log(final int priority, final Object message)
	{
		sink.log(priority, message, tag, name);
		if (secondSink != null && secondSink != sink) {
			secondSink.log(priority, message, tag, name);
		}
	}
}
