package app.attribution;

import app.data.StatusData;
import app.dictionary.Dictionary;

/**
 * An install attribution result (see StatusData).
 */
public final class AttributionData extends StatusData
{
	public AttributionData(final int status, final long timestamp)
	{
		super(status, timestamp);
	}

	/** The stored form; null gives null. */
	public static AttributionData from(final Dictionary json)
	{
		return json == null ? null : new AttributionData((int) json.getLong("status", 0), json.getLong("timestamp", 0L));
	}
}
