package app.attribution;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

/**
 * An install attribution result: a status (2 and 9 are kept across an install reset) and the time it was received.
 */
public final class AttributionData
{
	public final int status;
	public final long timestamp;

	public AttributionData(final int status, final long timestamp)
	{
		this.status = status;
		this.timestamp = timestamp;
	}

	/** The stored form; null gives null. */
	public static AttributionData from(final Dictionary json)
	{
		return json == null ? null : new AttributionData((int) json.getLong("status", 0), json.getLong("timestamp", 0L));
	}

	public Dictionary toDictionary()
	{
		return Dictionaries.empty().put("status", status).put("timestamp", timestamp);
	}
}
