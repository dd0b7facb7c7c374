package com.calvomex.example;

import android.app.Application;

/**
 * The example host app's Application.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        HostAppExample.step("Application created");
    }
}
