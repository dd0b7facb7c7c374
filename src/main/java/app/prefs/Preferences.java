package app.prefs;

/**
 * Stores a value under a key; the value comes first.
 */
public interface Preferences
{
	void put(Object value, String key);
}
