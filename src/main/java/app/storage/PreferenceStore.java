package app.storage;

/**
 * Typed writes; the value comes first, then the key.
 */
public interface PreferenceStore
{
	void setLong(long value, String key);

	void setJsonObject(app.json.JsonObjectApi value, String key);
}
