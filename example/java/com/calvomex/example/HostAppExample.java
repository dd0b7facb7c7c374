package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.store.SharedPrefs;

import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.firebaseservices.BackgroundService;
import com.calvomex.insights.firebaseservices.DatabaseInsertionWorker;
import com.calvomex.insights.firebaseservices.FireBaseMessagingService;
import com.calvomex.insights.firebaseservices.NotificationClickReceiver;
import com.calvomex.insights.firebaseservices.SecondFireBaseService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNotificationManager;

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
        pushNotifications(app, backend);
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
     * The host's part of push: the launcher activity and app icon a real host declares in its
     * manifest, a silent data message forwarded from the host's own messaging service, one handed to
     * the SDK's messaging service, a tap on the notification, and the exit service and worker.
     */
    private void pushNotifications(ExampleApp app, BackendStub backend) {
        app.getApplicationInfo().icon = android.R.drawable.sym_def_app_icon;
        ComponentName launcher = new ComponentName(app, Activity.class);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        // What CalvomexSDK.initialize(application) does in the host's Application.onCreate.
        CalvomexContext.INSTANCE.setContext(app);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), online);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Function<String, List<JsonObject>> recorded = name -> backend.recordedEvents().stream()
                .filter(e -> name.equals(e.get("name").getAsString())).collect(Collectors.toList());
        BiConsumer<String, Runnable> posting = (name, action) -> {
            int before = recorded.apply(name).size();
            action.run();
            runUntil(() -> recorded.apply(name).size() > before, 10);
            List<JsonObject> now = recorded.apply(name);
            step("stand-in recorded: " + (now.size() > before ? now.get(now.size() - 1) : "nothing"));
        };
        Bundle data = new Bundle();
        data.putString("type", "app_sdk");
        data.putString("title", "Spring sale");
        data.putString("body", "20% off everything today");
        data.putString("notificationAction", "example://offers/spring");

        step("silent data message (isSilent Y) forwarded by the host's own service to SecondFireBaseService");
        data.putString("campaignCustomerInstanceId", "601");
        data.putString("isSilent", "Y");
        posting.accept("Notification Viewed", () -> new SecondFireBaseService().notificationMessage(new RemoteMessage(data), app));
        step("notifications shown: " + notifications.size());

        step("data message to the SDK's messaging service");
        data.putString("campaignCustomerInstanceId", "602");
        data.remove("isSilent");
        posting.accept("Notification Viewed", () -> Robolectric.buildService(FireBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data)));
        Notification shown = notifications.getAllNotifications().get(0);
        step("notification: '" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "' / '"
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "', tap opens "
                + shadowOf(shown.contentIntent).getSavedIntent().getData());

        step("notification tapped: broadcast to NotificationClickReceiver");
        posting.accept("Notification Clicked", () -> app.sendBroadcast(new Intent(app, NotificationClickReceiver.class)));
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5);
        step("activity started: " + shadowOf(app).getNextStartedActivity().toUri(0));

        step("BackgroundService started as a foreground service");
        BackgroundService[] service = new BackgroundService[1];
        posting.accept("App Exit", () -> service[0] = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get());
        runUntil(() -> shadowOf(service[0]).isStoppedBySelf(), 5);
        step("service stopped itself: " + shadowOf(service[0]).isStoppedBySelf());

        step("DatabaseInsertionWorker enqueued with WorkManager");
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        posting.accept("App Exit", () -> WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DatabaseInsertionWorker.class)));
    }
}
