package app.tracker;

/**
 * The install's session timing; a new instance starts it over.
 */
public final class SessionTiming
{
}
