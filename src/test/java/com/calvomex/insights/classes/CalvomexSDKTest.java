/*
 * Tests the SDK's activity lifecycle callbacks against the shared backend stub. The callbacks
 * count started activities, write the foreground flag to prefs, stamp the launch time and session,
 * post pending notification clicks and views, and queue App Launched only after a gap. Each test
 * first clears process-wide state with SdkReset and then drives activities through Robolectric
 * controllers. Work the callbacks start runs in the background, so outcomes are polled with
 * HostAppExample.runUntil. The backend keeps events from earlier tests, so event checks look only
 * past a recorded index.
 */
package com.calvomex.insights.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import app.store.SharedPrefs;

import com.calvomex.example.HostAppExample;

import device.info.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import launch.LaunchPayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.backend.BackendStub;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class CalvomexSDKTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Reset comes before anything else so no singleton or flag from an earlier test leaks in;
        // the backend is shared and is not reset.
        SdkReset.reset();
        backend = BackendStub.shared();
    }

    /**
     * Reads the flag the callbacks keep in prefs.
     */
    private static String foreground() {
        return SharedPrefs.getGenericKeyDataString("is_app_foreground_calvomex");
    }

    /**
     * Skips the first `from` events so matches left by earlier tests are ignored. For example,
     * with from = 12 only events 12 onward count. An event matches only if it has the name and
     * also carries a campaignCustomerInstanceId equal to instanceId.
     */
    private boolean recorded(int from, String name, String instanceId) {
        return backend.recordedEvents().stream().skip(from).anyMatch(e -> name.equals(e.get("name").getAsString())
                && e.has("campaignCustomerInstanceId") && instanceId.equals(e.get("campaignCustomerInstanceId").getAsString()));
    }

    @Test
    public void initializeRegistersTheCallbacksOnceAndTheyKeepTheForegroundState() {
        CalvomexSDK.initialize(app);
        CalvomexSDK sdk = CalvomexSDK.instance;
        // A second initialize must not replace the instance, or the callbacks would be registered
        // twice.
        CalvomexSDK.initialize(app);
        assertSame(sdk, CalvomexSDK.instance);
        assertNotNull(SharedPrefs.prefs);
        assertSame(app.getApplicationContext(), CalvomexContext.context);
        // Before any activity has started, the flag holds the not-initialized value rather than
        // background.
        assertEquals("app_not_initialize", foreground());
        // Key and token are stored before the first activity so the device info task, which runs
        // on the first resume, has a token to register.
        SharedPrefs.saveApiKey("demo-api-key");
        SharedPrefs.saveGenericString("firebase_token_calvomex", "push-token-1");

        // create and start alone raise the count to 1 and mark the app foreground before any
        // resume.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).create().start();
        assertEquals(1, sdk.startedActivityCount);
        assertEquals("app_foreground", foreground());
        activity.resume();
        // Resume points the SDK's context at the live activity.
        assertSame(activity.get(), CalvomexContext.context);
        assertTrue(SharedPrefs.isKeyContained("app_launch_time_calvomex"));
        assertFalse(SharedPrefs.getSessionId().isEmpty());
        // Pause alone marks background, although the activity is still started and the count stays
        // 1.
        activity.pause();
        assertEquals("app_background", foreground());
        activity.resume();
        assertEquals("app_foreground", foreground());
        // Stop brings the count back to 0.
        activity.pause().stop();
        assertEquals(0, sdk.startedActivityCount);
        assertEquals("app_background", foreground());

        // The first resume of the process ran the device info task: the stored push token is registered.
        assertTrue(HostAppExample.runUntil(SharedPrefs::isAppPushTokenSuccessful, 10));
        assertEquals("push-token-1", backend.deviceToken(DeviceInfo.getUniqueDeviceId(app)));
    }

    @Test
    public void activityOpenedFromANotificationPostsTheClickAndAPendingViewIsPostedAgain() {
        CalvomexSDK.initialize(app);
        Robolectric.buildActivity(Activity.class).setup();
        // Waits for full setup so the click and view posts below have a ready tracker.
        new EventManager().initialize(app, "demo-api-key");
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
        // Only events recorded after this index belong to this test.
        int before = backend.recordedEvents().size();

        // The deep-present flag and a stored instance id, together with a VIEW intent, make the
        // activity post a click for 601; the click flag is then cleared.
        SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", true);
        SharedPrefs.saveCustomerInstanceId("601");
        Robolectric.buildActivity(Activity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("host://offer"))).setup();
        assertTrue(HostAppExample.runUntil(() -> recorded(before, "Notification Clicked", "601"), 10));
        assertTrue(HostAppExample.runUntil(() -> !SharedPrefs.getGenericKeyData("is_notification_clicked_calvomex"), 5));

        // A second route to the click: the instance id arrives in the intent's extras instead of
        // prefs.
        Robolectric.buildActivity(Activity.class, new Intent().putExtra("", "602")).setup();
        assertTrue(HostAppExample.runUntil(() -> recorded(before, "Notification Clicked", "602"), 10));

        // A pending viewed flag makes the next activity post Notification Viewed for the stored id
        // and then clear the flag.
        SharedPrefs.saveNotificationViewed(true);
        SharedPrefs.saveCustomerInstanceId("603");
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(HostAppExample.runUntil(() -> recorded(before, "Notification Viewed", "603"), 10));
        assertTrue(HostAppExample.runUntil(() -> !SharedPrefs.isNotificationViewed(), 5));
    }

    @Test
    public void appLaunchedIsTrackedOnlyAfterTheGapAndRestampsTheLaunchTime() {
        CalvomexSDK.initialize(app);
        SharedPrefs.saveGenericBoolean("app_install_success_new_calvomex", true);
        // Uses the same pattern and default locale as the stored launch time, so the callbacks can
        // parse it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Two seconds ago is inside the gap: no LaunchPayload is queued and the stored time stays
        // unchanged.
        String withinGap = format.format(new Date(System.currentTimeMillis() - 2_000));
        SharedPrefs.saveGenericString("app_launch_time_calvomex", withinGap);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(withinGap, SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex"));
        // Earlier tests' start-up tasks may still queue their own events; only the callbacks' LaunchPayload counts.
        assertTrue(EventTracker.INSTANCE.drain().stream().noneMatch(action -> action instanceof LaunchPayload));

        // Sixty seconds ago is past the gap, so the gap lies between 2 and 60 seconds. A pause and
        // resume must queue exactly one LaunchPayload, restamp the launch time to now and remove
        // the session id.
        SharedPrefs.saveGenericString("app_launch_time_calvomex", format.format(new Date(System.currentTimeMillis() - 60_000)));
        activity.pause().resume();
        assertEquals(1, EventTracker.INSTANCE.drain().stream().filter(action -> action instanceof LaunchPayload).count());
        assertTrue(new DeviceInfo().getTimeDifference(0, SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex")) <= 1);
        assertFalse(SharedPrefs.isKeyContained("session_id_calvomex"));
    }
}
