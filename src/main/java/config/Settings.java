package config;

import app.store.SharedPrefs;

/**
 * The host app's choice about sending crash and error reports.
 */
public final class Settings {
    /** A generic SharedPrefs flag: true keeps reports on the device. */
    public static final String OPTED_OUT_KEY = "crash_reports_opted_out_calvomex";

    private Settings() {
    }

    public static boolean isOptedOut() {
        return SharedPrefs.getGenericKeyData(OPTED_OUT_KEY);
    }
}
