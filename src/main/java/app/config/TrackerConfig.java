package app.config;

/**
 * The settings a Tracker is built with; its storage and queues are opened with it.
 */
public class TrackerConfig
{
}
