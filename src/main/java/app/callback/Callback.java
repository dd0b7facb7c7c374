package app.callback;

/**
 * What a request's sender is told to apply: the dedupe time (-1 for none).
 */
public final class Callback
{
	public long dedupeTime;

	public void setDedupeTime(final long dedupeTime)
	{
		this.dedupeTime = dedupeTime;
	}
}
