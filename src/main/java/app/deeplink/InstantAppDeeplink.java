package app.deeplink;

import json.JsonObject;

/** The deeplink an instant app was opened with, kept for the full app after install. */
public final class InstantAppDeeplink {
    public final long createdAtSeconds;
    public final String token;
    public final String path;
    /** The link before unwrapping, or null when it was not unwrapped. */
    public final String originalPath;

    public InstantAppDeeplink(long createdAtSeconds, String token, String path, String originalPath) {
        this.createdAtSeconds = createdAtSeconds;
        this.token = token;
        this.path = path;
        this.originalPath = originalPath;
    }

    public JsonObject toJson() {
        JsonObject json = JsonObject.create();
        json.putDouble(createdAtSeconds, "created_at");
        json.putString("token", token);
        json.putString("path", path);
        if (originalPath != null) {
            json.putString("original_path", originalPath);
        }
        return json;
    }
}
