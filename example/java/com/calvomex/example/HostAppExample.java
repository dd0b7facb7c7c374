package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.ToLongFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import stubs.backend.BackendStub;
import stubs.referrer.InstallReferrerStub;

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
        systemEvents(app, backend);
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

    /**
     * The device is online and the app newly installed: its first run and a later launch post the
     * system events; on the launch after that the install referrer, read from its stand-in, decides
     * about the install event. Between launches the app is closed: the main looper's clock moves
     * past the 15 s after which the system-event queue is cleared.
     */
    private void systemEvents(ExampleApp app, BackendStub backend) {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), online);
        ToLongFunction<String> posted = name -> backend.recordedEvents().stream()
                .filter(event -> name.equals(event.get("name").getAsString())).count();
        runUntil(() -> posted.applyAsLong("App Launched") > 0, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "1.4.0";
        installed.firstInstallTime = System.currentTimeMillis();
        step("app version 1.4.0 installed anew");
        for (String launch : new String[] {"first run", "second launch", "launch with install referrer"}) {
            if (launch.endsWith("referrer")) {
                InstallReferrerStub.register(app, "utm_source=partner-blog&utm_campaign=spring-launch", "1.3.0");
            }
            long installs = posted.applyAsLong("Mobile App Installed");
            long launches = posted.applyAsLong("App Launched");
            new EventManager().initialize(app, API_KEY);
            runUntil(() -> false, 7.5);
            step(launch + ": posted " + (posted.applyAsLong("Mobile App Installed") - installs) + " x Mobile App Installed, "
                    + (posted.applyAsLong("App Launched") - launches) + " x App Launched");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        step("install referrer of version 1.3.0 for app version 1.4.0: install handled "
                + SharedPrefs.getGenericKeyData("app_install_success_new_calvomex") + ", stamped "
                + SharedPrefs.getGenericKeyDataString("app_install_new_time_calvomex"));
    }
}
