package app.extras;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra request values by name. Only the names the remote config defines are sent; the others
 * are listed as removed.
 */
public final class Extras
{
	private final List<String> definitions = new ArrayList<>();
	private final Dictionary data = Dictionaries.empty();
	private final ArrayList<String> removed = new ArrayList<>();

	public void setDefinitions(final ArrayList<String> definitions)
	{
		this.definitions.clear();
		this.definitions.addAll(definitions);
	}

	public void set(final String name, final boolean value)
	{
		if (definitions.contains(name)) {
			data.put(name, value);
			removed.remove(name);
		}
		else if (!removed.contains(name)) {
			removed.add(name);
		}
	}

	/** A copy of the values set so far. */
	public Dictionary getData()
	{
		return Dictionary.parse(data.toString());
	}

	/** A copy of the names left out so far. */
	public ArrayList<String> getRemoved()
	{
		return new ArrayList<>(removed);
	}
}
