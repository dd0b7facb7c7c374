/*
 * Initializes the SDK when the application is created, before any activity exists, then logs the
 * step.
 */
package com.calvomex.example;

import android.app.Application;

import com.calvomex.insights.classes.CalvomexSDK;

/**
 * The example host app's Application.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CalvomexSDK.initialize(this);
        HostAppExample.step("Application created");
    }
}
