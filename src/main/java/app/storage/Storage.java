package app.storage;

import app.config.TrackerConfig;
import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;
import app.prefs.Preferences;

import android.content.SharedPreferences;

/**
 * The tracker's private preferences. Values are read by key with a fallback. While disabled it
 * keeps what is stored and writes nothing.
 */
public final class Storage
	implements PreferenceStore, Preferences
{
	private final SharedPreferences preferences;
	private final TrackerConfig config;
	private volatile boolean enabled = true;

	public Storage(final SharedPreferences preferences, final TrackerConfig config)
	{
		this.preferences = preferences;
		this.config = config;
	}

	public void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	public String getString(final String key, final String fallback)
	{
		return preferences.getString(key, fallback);
	}

	public long getLong(final String key, final long fallback)
	{
		return preferences.getLong(key, fallback);
	}

	public int getInt(final String key, final int fallback)
	{
		return preferences.getInt(key, fallback);
	}

	public boolean getBoolean(final String key, final boolean fallback)
	{
		return preferences.getBoolean(key, fallback);
	}

	/** The stored object under key; when there is none, an empty one if create is set, else null. */
	public Dictionary getDictionary(final String key, final boolean create)
	{
		final Dictionary dictionary = Dictionary.parse(preferences.getString(key, null));
		return dictionary != null || !create ? dictionary : Dictionaries.empty();
	}

	@Override
	public void setLong(final long value, final String key)
	{
		put(value, key);
	}

	@Override
	public void setJsonObject(final app.json.JsonObjectApi value, final String key)
	{
		put(value, key);
	}

	/** Stores a number, flag or string as itself, null as a removal and anything else as its text. */
	@Override
	public void put(final Object value, final String key)
	{
		if (!enabled) {
			return;
		}
		final SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		}
		else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}
		else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		}
		else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		}
		else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}
}
