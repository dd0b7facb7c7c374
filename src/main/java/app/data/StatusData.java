package app.data;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

/**
 * A stored install-time result: a status (2 and 9 are kept across an install reset) and the time it
 * was received. The attribution, click and install results share this form.
 */
public abstract class StatusData
{
	public final int status;
	public final long timestamp;

	protected StatusData(final int status, final long timestamp)
	{
		this.status = status;
		this.timestamp = timestamp;
	}

	public final Dictionary toDictionary()
	{
		return Dictionaries.empty().put("status", status).put("timestamp", timestamp);
	}
}
