/*
 * Tests the push path from a received data message to the notification, the view and click events
 * and the exit event. Messages go either through FireBaseMessagingService or straight to
 * SecondFireBaseService.notificationMessage, and the click receiver later opens the link of the
 * last message handled. setUp makes the app look like an online host app with an icon and a
 * launcher activity, then waits for full initialize. tearDown resets again because setup can still
 * be writing. Helpers build payloads and poll or count the events the shared backend recorded.
 */
package com.calvomex.insights.firebaseservices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import app.store.SharedPrefs;

import com.calvomex.example.HostAppExample;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.SdkReset;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;
import java.util.UUID;

import state.AppState;
import stubs.backend.BackendStub;
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String LINK = "example://offers/spring";
    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager notifications;
    private BackendStub backend;

    /** An identified, online app with a launcher activity and an icon, as a host app is. */
    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        backend = BackendStub.shared();
        // The SDK's context must be set before initialize.
        CalvomexContext.context = app;
        // Gives the active network the internet capability so the SDK treats the device as online.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        // A notification needs a small icon, so the app gets the platform default.
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        // Registers a MAIN/LAUNCHER activity so the package has a launch intent to resolve.
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        notifications = shadowOf(app.getSystemService(NotificationManager.class));
        new EventManager().initialize(app, "demo-api-key");
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
    }

    /** The SDK's setup may still be writing; later tests must not get its database. */
    @After
    public void tearDown() {
        SdkReset.reset();
    }

    /**
     * A null isSilent leaves the key out entirely, which gives the shown, not silent, case.
     */
    private static RemoteMessage message(String instanceId, String isSilent) {
        Bundle data = new Bundle();
        data.putString("type", "app_sdk");
        data.putString("campaignCustomerInstanceId", instanceId);
        data.putString("title", "Spring sale");
        data.putString("body", "20% off today");
        data.putString("notificationAction", LINK);
        if (isSilent != null) {
            data.putString("isSilent", isSilent);
        }
        return new RemoteMessage(data);
    }

    /**
     * A null instanceId matches the name alone. The poll returns false if nothing matches within
     * its bound.
     */
    private boolean posted(String name, String instanceId) {
        return HostAppExample.runUntil(() -> backend.recordedEvents().stream().anyMatch(e -> name.equals(e.get("name").getAsString())
                && (instanceId == null || e.has("campaignCustomerInstanceId") && instanceId.equals(e.get("campaignCustomerInstanceId").getAsString()))), 10);
    }

    /**
     * Counts over every event the shared backend has ever recorded, so tests compare against a
     * value read before they act.
     */
    private long count(String name) {
        return backend.recordedEvents().stream().filter(e -> name.equals(e.get("name").getAsString())).count();
    }

    @Test
    public void messagePostsViewedAndShowsNotificationOpeningTheLink() {
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(message("701", null));

        assertTrue(posted("Notification Viewed", "701"));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Spring sale", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("20% off today", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LINK + "?cInstanceId=701", shadowOf(shown.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void silentMessagePostsViewedAndShowsNothing() {
        // With isSilent "Y" the view is still posted but no notification is shown.
        new SecondFireBaseService().notificationMessage(message("702", "Y"), app);

        assertTrue(posted("Notification Viewed", "702"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void receiverPostsClickedAndOpensTheMessagesLink() {
        new SecondFireBaseService().notificationMessage(message("703", "Y"), app);
        // The broadcast carries no data, so the instance 703 and the link the receiver uses must
        // come from the message handled just before.
        app.sendBroadcast(new Intent(app, NotificationClickReceiver.class));

        assertTrue(posted("Notification Clicked", "703"));
        assertTrue(HostAppExample.runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5));
        assertEquals(LINK, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void exitServiceAndWorkerPostAppExit() {
        long before = count("App Exit");
        // One start command posts a single App Exit, and the service then stops itself.
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        assertTrue(HostAppExample.runUntil(() -> count("App Exit") == before + 1 && shadowOf(service).isStoppedBySelf(), 10));

        // A direct executor makes the enqueued worker run on the enqueuing thread.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DatabaseInsertionWorker.class));
        assertTrue(HostAppExample.runUntil(() -> count("App Exit") == before + 2, 10));
    }

    @Test
    public void actionButtonOpensTheActionsTarget() {
        Bundle data = new Bundle();
        data.putString("type", "app_sdk");
        data.putString("campaignCustomerInstanceId", "705");
        data.putString("notificationAction", LINK);
        // The button's intent must open the action's own URL, not the message's
        // notificationAction.
        data.putString("actions", "[{\"action\":\"example://offers/spring/terms\",\"title\":\"Terms\"}]");
        RemoteMessage withAction = new RemoteMessage(data);
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(withAction);
        Notification.Action button = notifications.getAllNotifications().get(0).actions[0];
        assertEquals("Terms", button.title.toString());
        assertEquals("example://offers/spring/terms", shadowOf(button.actionIntent).getSavedIntent().getDataString());

        // Clearing shown notifications makes get(0) below the one built by the second path.
        app.getSystemService(NotificationManager.class).cancelAll();
        new SecondFireBaseService().notificationMessage(withAction, app);
        button = notifications.getAllNotifications().get(0).actions[0];
        assertEquals("example://offers/spring/terms", shadowOf(button.actionIntent).getSavedIntent().getDataString());
    }

    @Test
    public void workerHasPostedAppExitWhenItReportsSuccess() {
        long before = count("App Exit");
        int posts = AppState.eventCount;
        // The worker is built by hand with a direct executor so doWork can be called
        // synchronously.
        DatabaseInsertionWorker worker = new DatabaseInsertionWorker(app, new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.emptyList(), new WorkerParameters.RuntimeExtras(), 0, 0, Runnable::run, null, null, null, null));

        assertEquals(ListenableWorker.Result.success(), worker.doWork());
        // The post is counted before doWork returns success; the backend records it later, hence
        // the poll.
        assertEquals(posts + 1, AppState.eventCount);
        assertTrue(HostAppExample.runUntil(() -> count("App Exit") == before + 1, 10));
    }

    @Test
    public void confirmedNotificationEventsResetTheirFlags() {
        // Setup's completion re-posts the stored instances; the instances of this test are stored
        // after it.
        HostAppExample.runUntil(() -> false, 3);
        // Confirming a view for 704 removes it from "690,704", leaving "690", and clears the
        // viewed flag.
        SharedPrefs.saveNotificationViewed(true);
        SharedPrefs.saveNotificationInstances("690,704");
        new EventManager().postEventInternal("Notification Viewed", "", "view", "", app, "704");
        assertTrue(HostAppExample.runUntil(() -> "690".equals(SharedPrefs.getNotificationInstances()), 10));
        assertFalse(SharedPrefs.isNotificationViewed());

        // A confirmed click clears both the deep-present and the clicked flags.
        SharedPrefs.saveGenericBoolean("is_notification_clicked_calvomex", true);
        SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", true);
        new EventManager().postEventInternal("Notification Clicked", "", "click", "", app, "704");
        assertTrue(HostAppExample.runUntil(() -> !SharedPrefs.getGenericKeyData("is_deep_present_calvomex"), 10));
        assertFalse(SharedPrefs.getGenericKeyData("is_notification_clicked_calvomex"));
    }
}
