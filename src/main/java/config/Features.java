package config;

import app.store.SharedPrefs;

/**
 * Reads the SDK's feature switches. As with the SDK's other features, one that the backend has not
 * named counts as on.
 */
public final class Features {
    private Features() {
    }

    public static boolean isEnabled(Feature feature) {
        String name = feature.name();
        return !SharedPrefs.isKeyContained(name) || Boolean.TRUE.equals(SharedPrefs.getFeatureStatus(name));
    }
}
