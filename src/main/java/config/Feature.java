package config;

/**
 * Crash-reporting features that the backend's feature list can switch off by these names.
 */
public enum Feature {
    CrashShield,
    ThreadCheck
}
