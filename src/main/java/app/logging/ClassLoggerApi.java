package app.logging;

/**
 * A logger bound to one tag and class name.
 */
public interface ClassLoggerApi
{
	void debug(String message);
}
