/*
 * Creates one SDK instance on the first initialize call, prepares shared preferences and the
 * stored application context, and registers CalvomexLifecycleCallbacks. Those callbacks afterwards
 * update this instance's started-activity count and configuration-change flag. The static
 * initialize forwards to the Companion, and calls made once the instance exists do nothing.
 */
package com.calvomex.insights.classes;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.store.SharedPrefs;

public final class CalvomexSDK {
    public static final Companion Companion = new Companion(null);
    public static CalvomexSDK instance;
    public final String logTag = CalvomexSDK.class.getSimpleName();
    public boolean changingConfigurations;
    public int startedActivityCount;

    public CalvomexSDK(DefaultConstructorMarker marker) {
    }



    /**
     * This class is responsible for all Merng SDK operations
     */

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        /**
         * this method is the Entry point to Calvomex SDK
         * Initialise Event Manager.
         * Entry point for all activity
         */

        public final void initialize(Application application) {
            try {
                // Only the first call, while instance is null, does the setup, so the callbacks
                // are registered once per instance.
                if (CalvomexSDK.instance == null) {
                    CalvomexSDK.instance = new CalvomexSDK(null);

                    EventManager eventManagerInstance = new EventManager();
                    eventManagerInstance.initializeSharePreference(application.getApplicationContext());
                    CalvomexContext.INSTANCE.setContext(application.getApplicationContext());

                    // Marks the state before any activity has started; the lifecycle callbacks
                    // later overwrite it with foreground or background values.
                    SharedPrefs.saveGenericString("is_app_foreground_calvomex", "app_not_initialize");
                    CalvomexSDK calvomexSDK = CalvomexSDK.instance;
                    Intrinsics.checkNotNull(calvomexSDK);
                    CalvomexSDK.registerActivityLifecycleCallbacks(calvomexSDK, application);
                }
            } catch (Exception e) {

                // If setup fails after instance is assigned, later calls still skip the block
                // because instance is no longer null.
                Log.v("CalvomexSDK", "Exception at initialization");

                EventManager instance = new EventManager();
                instance.exceptionLog(e, "initialize");
            }
        }
    }

    public static final void initialize(Application application) {
        Companion.initialize(application);
    }



    public final boolean isAppInForeground() {
        return false;
    }



    public static final void registerActivityLifecycleCallbacks(CalvomexSDK sdk, Application application) {
        // Each call adds a new callbacks object to the application; initialize calls this only
        // once.
        application.registerActivityLifecycleCallbacks(new CalvomexLifecycleCallbacks(sdk, application));
    }

    public static final void onAppBackgrounded(CalvomexSDK sdk, Activity activity) {
        // No work is done when the app moves to the background.
    }
}
