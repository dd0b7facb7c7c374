/*
 * Makes a new, mutable, empty list for collecting Dictionary values.
 */
package app.dictionary;

import java.util.ArrayList;
import java.util.List;

public final class DictionaryLists
{
	private DictionaryLists()
	{
	}

	public static List<Dictionary> empty()
	{
		return new ArrayList<>();
	}
}
