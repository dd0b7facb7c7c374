package app.log;

/**
 * A log sink: where the tracker's class loggers write their lines.
 */
public interface LoggerApi
{
	void log(int priority, Object message, String tag, String name);
}
