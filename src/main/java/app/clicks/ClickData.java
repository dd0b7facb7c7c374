package app.clicks;

import app.data.StatusData;
import app.dictionary.Dictionary;

/**
 * A click (deeplink) result (see StatusData).
 */
public final class ClickData extends StatusData
{
	public ClickData(final int status, final long timestamp)
	{
		super(status, timestamp);
	}

	/** The stored form; null gives null. */
	public static ClickData from(final Dictionary json)
	{
		return json == null ? null : new ClickData((int) json.getLong("status", 0), json.getLong("timestamp", 0L));
	}
}
