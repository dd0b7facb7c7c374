package app.math;

public final class Numbers
{
	private Numbers()
	{
	}

	/** The nearest whole number. */
	public static long toLong(final double value)
	{
		return Math.round(value);
	}
}
