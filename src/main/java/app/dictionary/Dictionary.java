package app.dictionary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON-object map of named values. Its text form is what the tracker stores in preferences.
 */
public final class Dictionary
{
	final JSONObject json;

	Dictionary(final JSONObject json)
	{
		this.json = json;
	}

	/** Parses stored text; text that is no JSON object gives null. */
	public static Dictionary parse(final String text)
	{
		if (text == null) {
			return null;
		}
		try {
			return new Dictionary(new JSONObject(text));
		}
		catch (final JSONException e) {
			return null;
		}
	}

	public Dictionary put(final String key, final Object value)
	{
		try {
			json.put(key, value instanceof Dictionary ? ((Dictionary) value).json : value);
		}
		catch (final JSONException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		return this;
	}

	public Object get(final String key)
	{
		final Object value = json.opt(key);
		return value instanceof JSONObject ? new Dictionary((JSONObject) value) : value;
	}

	public String getString(final String key, final String fallback)
	{
		final Object value = json.opt(key);
		return value instanceof String ? (String) value : fallback;
	}

	public long getLong(final String key, final long fallback)
	{
		return json.optLong(key, fallback);
	}

	public double getDouble(final String key, final double fallback)
	{
		return json.optDouble(key, fallback);
	}

	public boolean getBoolean(final String key, final boolean fallback)
	{
		return json.optBoolean(key, fallback);
	}

	/** The object under key, an empty one when there is none. */
	public Dictionary getDictionary(final String key)
	{
		final JSONObject value = json.optJSONObject(key);
		return new Dictionary(value != null ? value : new JSONObject());
	}

	/** The strings of the array under key, the fallback when there is none. */
	public String[] getStrings(final String key, final String[] fallback)
	{
		final JSONArray array = json.optJSONArray(key);
		if (array == null) {
			return fallback;
		}
		final String[] strings = new String[array.length()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = array.optString(i);
		}
		return strings;
	}

	public int length()
	{
		return json.length();
	}

	@Override
	public String toString()
	{
		return json.toString();
	}
}
