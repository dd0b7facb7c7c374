package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.backend.BackendStub;

/**
 * An example host app run under Robolectric against the backend stand-in. Each step prints what it
 * did; the stand-in prints each request it serves. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class HostAppExample {
    public static final String API_KEY = "demo-api-key";

    public static void step(String text) {
        System.out.println("[host app] " + text);
    }

    /**
     * Lets the main looper and the SDK's background work run until the condition holds or the
     * seconds pass, keeping the looper's clock in step with real time.
     */
    public static boolean runUntil(BooleanSupplier condition, double seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = BackendStub.shared();
        step("backend stand-in at " + backend.baseUrl());
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        init(app);
        login(app);
    }

    private void init(ExampleApp app) {
        step("init with API key " + API_KEY);
        new EventManager().initialize(app, API_KEY);
        runUntil(() -> tracking.EventTracker.ready, 30);
        step("brand validated: " + SharedPrefs.getGenericKeyData("validate_brand_calvomex")
                + ", customer id: " + SharedPrefs.getCustomerId());
        step("catalogue in the database: " + Database.events() + " events, " + Database.attributes() + " attributes");
    }

    private void login(ExampleApp app) {
        String identity = "ada@example.com";
        step("login as " + identity);
        new EventManager().login(identity, app);
        runUntil(() -> identity.equals(SharedPrefs.getUniqueIdentity()), 10);
        step("stored identity: " + SharedPrefs.getUniqueIdentity() + ", customer id: " + SharedPrefs.getCustomerId());
    }
}
