package app.deeplink;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

/**
 * A deeplink an instant app received, kept for the full app: when (seconds), the install token,
 * the path and the path before unwrapping.
 */
public final class InstantAppDeeplink
{
	public final long createdAt;
	public final String token;
	public final String path;
	public final String originalPath;

	public InstantAppDeeplink(final long createdAt, final String token, final String path, final String originalPath)
	{
		this.createdAt = createdAt;
		this.token = token;
		this.path = path;
		this.originalPath = originalPath;
	}

	/** The stored form; null gives null. */
	public static InstantAppDeeplink fromJson(final Dictionary json)
	{
		if (json == null) {
			return null;
		}
		return new InstantAppDeeplink(json.getLong("created_at", 0L), json.getString("token", ""), json.getString("path", ""), json.getString("original_path", null));
	}

	public Dictionary toJson()
	{
		return Dictionaries.empty().put("created_at", createdAt).put("token", token).put("path", path).put("original_path", originalPath);
	}
}
