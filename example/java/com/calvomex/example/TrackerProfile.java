package com.calvomex.example;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import app.config.TrackerConfig;
import app.tracker.Tracker;

/**
 * The private preferences that a Tracker keeps its profile in, found as the Tracker opens them, so
 * that a host or a test can set up a stored remote config before a Tracker starts.
 */
public final class TrackerProfile {
    private TrackerProfile() {
    }

    public static SharedPreferences of(Context context) {
        String[] opened = new String[1];
        Context probe = new ContextWrapper(context) {
            @Override
            public SharedPreferences getSharedPreferences(String name, int mode) {
                opened[0] = name;
                // Stop the probe's start before it loads or writes anything.
                throw new IllegalStateException("probe");
            }
        };
        try {
            new Tracker(probe, new TrackerConfig(), 0L).initialize();
        } catch (IllegalStateException expected) {
            // The name is known now.
        }
        return context.getSharedPreferences(opened[0], Context.MODE_PRIVATE);
    }
}
