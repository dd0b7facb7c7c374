package app.installs;

import app.data.StatusData;
import app.dictionary.Dictionary;

/**
 * An install result (see StatusData).
 */
public final class InstallData extends StatusData
{
	public InstallData(final int status, final long timestamp)
	{
		super(status, timestamp);
	}

	/** The stored form; null gives null. */
	public static InstallData from(final Dictionary json)
	{
		return json == null ? null : new InstallData((int) json.getLong("status", 0), json.getLong("timestamp", 0L));
	}
}
