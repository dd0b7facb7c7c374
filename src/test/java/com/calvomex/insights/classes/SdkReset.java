/*
 * Used by every test in setup, and by some in teardown, so each test starts as from a fresh
 * process. Nulling the instance, prefs and database makes the next initialize, SharedPrefs.init or
 * database request build new ones.
 */
package com.calvomex.insights.classes;

import app.store.SharedPrefs;

import com.calvomex.insights.localrespository.AppDatabase;

import flags.InstallFlags;
import state.AppState;
import tracking.EventTracker;

/**
 * Clears the SDK's process-wide state, which outlives Robolectric's per-test application.
 */
public final class SdkReset {
    private SdkReset() {
    }

    public static void reset() {
        SharedPrefs.prefs = null;
        AppDatabase.INSTANCE = null;
        EventTracker.INSTANCE.clear();
        EventTracker.ready = false;
        AppState.appLaunched = false;
        AppState.failCount = 0;
        AppState.eventCount = 0;
        CalvomexContext.context = null;
        new EventManager().setHandlerAdded(false);
        CalvomexSDK.instance = null;
        InstallFlags.launched = false;
        AppState.instanceExist = "Y";
    }
}
