package app.sessions;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

/**
 * A session result: whether it succeeded and the time it was received.
 */
public final class SessionData
{
	public final boolean success;
	public final long timestamp;

	public SessionData(final boolean success, final long timestamp)
	{
		this.success = success;
		this.timestamp = timestamp;
	}

	/** The stored form; null gives null. */
	public static SessionData from(final Dictionary json)
	{
		return json == null ? null : new SessionData(json.getBoolean("success", false), json.getLong("timestamp", 0L));
	}

	public boolean isSuccess()
	{
		return success;
	}

	public Dictionary toDictionary()
	{
		return Dictionaries.empty().put("success", success).put("timestamp", timestamp);
	}
}
