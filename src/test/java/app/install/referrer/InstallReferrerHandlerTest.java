/*
 * Checks how the install-referrer handler records installs, reading a registered referrer stub
 * through the real client while the SDK is not initialised. Setup resets state, initialises
 * SharedPrefs, sets the package versionName to 2.4.0 and gives EventManager a database.
 * readReferrer registers a referrer with an install version, calls recordAppInstall and drains the
 * system-event queue. It keeps this app's install callbacks and launch replays in tracked, and
 * clears the queue on any other action. Tests then assert on tracked and on stored preference
 * keys.
 */
package app.install.referrer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import app.entities.EventIdName;
import app.events.InstallEventLambda;
import app.store.SharedPrefs;

import com.calvomex.example.Database;
import com.calvomex.example.HostAppExample;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.SdkReset;
import com.calvomex.insights.localrespository.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.jvm.functions.Function0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.referrer.InstallReferrerStub;
import tracking.EventTracker;

/**
 * The referrer is read through the real client from the stand-in; the SDK is not set up yet, so
 * what the handler tracks stays in the system-event queue.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Actions kept from the queue, accumulated across every poll in readReferrer.
     */
    private final List<Function0<?>> tracked = new ArrayList<>();

    @Before
    public void setUp() {
        SdkReset.reset();
        SharedPrefs.init(app);
        // Compared with the install version each test registers: "2.4.0" matches, "2.3.0" does
        // not.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.0";
        EventManager.Companion.setDatabase(AppDatabase.provider.getInstance(app));
    }

    /**
     * Reads the referrer and waits until the handler has ended the connection and done holds.
     * System events that tasks of earlier tests in this JVM track meanwhile are dropped.
     */
    private void readReferrer(String installVersion, BooleanSupplier done) {
        InstallReferrerStub.register(app, "utm_source=newsletter&utm_medium=email", installVersion);
        new EventManager().recordAppInstall(app);
        // Polls for up to 8 s. done is evaluated only once an unbound service connection exists,
        // meaning the handler has ended its connection.
        assertTrue(HostAppExample.runUntil(() -> {
            for (Function0<?> action : EventTracker.INSTANCE.drain()) {
                // Any action that is not kept clears the whole queue.
                if (installTracked(action) || launchReplayed(action)) tracked.add(action);
                else EventTracker.INSTANCE.clear();
            }
            return !shadowOf(app).getUnboundServiceConnections().isEmpty() && done.getAsBoolean();
        }, 8));
    }

    private boolean installTracked(Function0<?> action) {
        // Matches only when the callback's params context is this test's application.
        return action instanceof InstallEventCallback && ((InstallEventCallback) action).params.context == app;
    }

    private boolean launchReplayed(Function0<?> action) {
        return action instanceof InstallEventLambda && ((InstallEventLambda) action).manager.context == app;
    }

    /**
     * Overload that asks whether any kept action is an install callback for this app.
     */
    private boolean installTracked() {
        return tracked.stream().anyMatch(this::installTracked);
    }

    @Test
    public void matchingVersionTracksTheInstallTheFirstTime() {
        readReferrer("2.4.0", () -> true);
        assertTrue(installTracked());
        // After the first tracking, the install time key is written and the success flag reads
        // false.
        assertTrue(SharedPrefs.isKeyContained("app_install_new_time_calvomex"));
        assertFalse(SharedPrefs.getGenericKeyData("app_install_success_new_calvomex"));
    }

    @Test
    public void installAlreadySucceededOnlyReplaysTheLaunch() {
        // Starts from a state where the install time and success flag are already stored.
        SharedPrefs.saveGenericString("app_install_new_time_calvomex", "2024-01-01 00:00:00");
        SharedPrefs.saveGenericBoolean("app_install_success_new_calvomex", true);
        Database.read(() -> {
            // Adds a catalogue entry for "App Launched" before the launch is replayed.
            EventManager.Companion.getDatabase().getEventDao().insert(new EventIdName(1, "App Launched"));
            return null;
        });
        // done waits until a launch replay has been kept, rather than finishing at once.
        readReferrer("2.4.0", () -> tracked.stream().anyMatch(this::launchReplayed));
        assertFalse(installTracked());
    }

    @Test
    public void versionMismatchSendsNoInstallEvent() {
        readReferrer("2.3.0", () -> true);
        // On a version mismatch the success flag becomes true and the time key is still written,
        // but no install event is tracked.
        assertTrue(SharedPrefs.getGenericKeyData("app_install_success_new_calvomex"));
        assertFalse(installTracked());
        assertTrue(SharedPrefs.isKeyContained("app_install_new_time_calvomex"));
    }
}
