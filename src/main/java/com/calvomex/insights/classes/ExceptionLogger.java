package com.calvomex.insights.classes;

import android.util.Log;

/**
 * Logs a caught exception with the place it was caught. It only writes to the log, so it is safe to
 * call from the preferences and from EventManager itself: nothing here can log again.
 */
public final class ExceptionLogger {
    public static final String TAG = "CalvomexException";

    private ExceptionLogger() {
    }

    public static void log(Exception e, String where) {
        Log.e(TAG, where + ": " + (e != null ? e.getMessage() : null), e);
    }

    public static void logException(Exception e, String where) {
        log(e, where);
    }
}
