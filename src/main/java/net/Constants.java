package net;

/**
 * Log tag of the report uploads.
 */
public final class Constants {
    public static final String TAG = "CrashReports";

    private Constants() {
    }
}
