/*
 * Null-or-empty check: null counts as empty, a blank string does not.
 */
package app.util;

public final class Strings
{
	private Strings()
	{
	}

	public static boolean isEmpty(final String text)
	{
		return text == null || text.isEmpty();
	}
}
