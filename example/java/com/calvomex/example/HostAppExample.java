package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.text.DefaultSubtitleParserFactory;
import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.crash.report.CrashReporter;
import app.crash.report.DecodeException;
import app.callback.Callback;
import app.config.TrackerConfig;
import app.control.ControlState;
import app.deeplink.DeferredDeeplinkJob;
import app.deeplink.InstantAppDeeplink;
import app.deeplink.StandardDeeplinkJob;
import app.entities.EventIdName;
import app.event.EventInfo;
import app.extras.Extras;
import app.jobs.BaseQueueJob;
import app.jobs.JobRunner;
import app.model.Deeplink;
import app.model.EventModel;
import app.network.NetworkClient;
import app.network.Request;
import app.payload.Payload;
import app.payload.PayloadType;
import app.store.SharedPrefs;
import app.tracker.InstallState;
import app.tracker.Tracker;
import app.ui.ViewHolder;
import app.tracker.jobs.AppLimitAdTrackingJob;
import app.tracker.jobs.CustomDeviceIdentifierJob;
import app.tracker.jobs.CustomValueJob;

import com.calvomex.insights.classes.AttributeManager;
import com.calvomex.insights.R;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.firebaseservices.BackgroundService;
import com.calvomex.insights.firebaseservices.DatabaseInsertionWorker;
import com.calvomex.insights.firebaseservices.FireBaseMessagingService;
import com.calvomex.insights.firebaseservices.NotificationClickReceiver;
import com.calvomex.insights.firebaseservices.SecondFireBaseService;
import com.calvomex.insights.views.CampaignView;
import com.calvomex.insights.views.JavaScriptInterface;
import com.calvomex.insights.views.ResponseView;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import device.info.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;
import platform.ContextHolder;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import json.JsonElement;

import kotlin.Pair;

import monitoring.Sampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import state.AppState;

import storage.ReportStore;

import stubs.backend.BackendStub;
import stubs.referrer.InstallReferrerStub;
import stubs.webview.PageLoadingWebView;

/**
 * An example host app run under Robolectric against the backend stand-in. Each step prints what it
 * did; the stand-in prints each request it serves. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class, shadows = PageLoadingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostAppExample {
    /**
     * Used for each EventManager initialization in this run, both the first one and the relaunches
     * in systemEvents.
     */
    public static final String API_KEY = "demo-api-key";

    public static void step(String text) {
        System.out.println("[host app] " + text);
    }

    /**
     * Lets the main looper and the SDK's background work run until the condition holds or the
     * seconds pass, keeping the looper's clock in step with real time.
     */
    public static boolean runUntil(BooleanSupplier condition, double seconds) {
        // The limit is in real milliseconds, and the cast drops any fraction below a millisecond;
        // for example, 7.5 s becomes 7500 ms.
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        while (System.currentTimeMillis() < end) {
            // Advances the paused main looper's clock by 50 ms and runs whatever falls due. The
            // sleep below then gives the SDK's background threads 50 ms of real time, so both
            // clocks move at about the same rate.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked only after an idle, so a condition that already holds on
            // entry still costs one 50 ms idle before true is returned.
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted wait reports false without checking the condition again.
                return false;
            }
        }
        // One last check after the deadline, so a condition that became true during the final
        // sleep still counts. Callers that pass () -> false use the method as a plain timed wait.
        return condition.getAsBoolean();
    }

    @Test
    public void run() throws Exception {
        BackendStub backend = BackendStub.shared();
        step("backend stand-in at " + backend.baseUrl());
        // The application Robolectric created from @Config; its onCreate has already called
        // CalvomexSDK.initialize before the test body starts.
        ExampleApp app = (ExampleApp) RuntimeEnvironment.getApplication();
        ActivityController<ExampleActivity> main = openApp(app);
        init(app);
        login(app);
        systemEvents(app, backend);
        events(app, backend);
        activityLifecycle(backend, main);
        pushNotifications(app, backend);
        mediaSources(app);
        attributes(app, backend);
        campaignPopup(app, backend);
        tracker(app);
        trackerJobs(app, backend);
        platform(app);
        crashReports(app, backend);
    }

    private static String foreground() {
        // The foreground flag the SDK keeps in shared preferences, printed after each activity
        // change.
        return SharedPrefs.getGenericKeyDataString("is_app_foreground_calvomex");
    }

    private ActivityController<ExampleActivity> openApp(ExampleApp app) {
        // Setting the package's first install time to now makes it report an install at this
        // moment, as a new install would.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
        Network.prepare(app);
        step("app installed just now, online; CalvomexSDK initialized, foreground state: " + foreground());
        // Walks the activity through create, start and resume before the foreground flag is read
        // again.
        ActivityController<ExampleActivity> main = Robolectric.buildActivity(ExampleActivity.class).create().start().resume();
        step("activity started and resumed, foreground state: " + foreground());
        return main;
    }

    private void init(ExampleApp app) {
        step("init with API key " + API_KEY);
        new EventManager().initialize(app, API_KEY);
        // Waits up to 30 s for the tracking side to report ready before reading what
        // initialization stored.
        runUntil(() -> tracking.EventTracker.ready, 30);
        step("brand validated: " + SharedPrefs.getGenericKeyData("validate_brand_calvomex")
                + ", customer id: " + SharedPrefs.getCustomerId());
        // Each count runs its own query through Database.read, off this thread.
        step("catalogue in the database: " + Database.events() + " events, " + Database.attributes() + " attributes");
    }

    private void login(ExampleApp app) {
        String identity = "ada@example.com";
        step("login as " + identity);
        new EventManager().login(identity, app);
        // Login completes asynchronously; the stored identity is polled for up to 10 s until it
        // matches.
        runUntil(() -> identity.equals(SharedPrefs.getUniqueIdentity()), 10);
        step("stored identity: " + SharedPrefs.getUniqueIdentity() + ", customer id: " + SharedPrefs.getCustomerId());
    }

    private static String sent(BackendStub backend, int from) {
        StringBuilder text = new StringBuilder();
        // Only entries from index from onward are read, so a caller passes the log size it saw
        // before acting and gets back just what its step caused.
        for (JsonObject event : backend.recordedEvents().subList(from, backend.recordedEvents().size())) {
            int id = event.get("eventId").getAsInt();
            // Only ids 9, 6 and 7 are reported, under the names Add To Cart, Popup Action and
            // Android Error Log; launches and the other events are skipped.
            if (id == 9 || id == 6 || id == 7) {
                text.append(id == 9 ? "Add To Cart" : id == 6 ? "Popup Action" : "Android Error Log")
                        .append(" ").append(event.get("eventProperties")).append("; ");
            }
        }
        // An empty result prints as nothing rather than as an empty string.
        return text.length() == 0 ? "nothing" : text.toString();
    }

    private void events(ExampleApp app, BackendStub backend) {
        // A created, started and resumed activity, passed to postEvent together with the
        // application.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The log size before the posts, so that sent prints only what these posts produced.
        int from = backend.recordedEvents().size();
        step("post \"Add To Cart\" with product=Shoes (known) and with price=25, colour=red (colour unknown)");
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("product", "Shoes"))), activity, app);
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("price", 25), new Pair<>("colour", "red"))), activity, app);
        // Waits up to 10 s for the newest dialog to be a CampaignView.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CampaignView, 10);
        step("stand-in recorded: " + sent(backend, from));
        step("campaign popup open: " + (ShadowDialog.getLatestDialog() instanceof CampaignView));

        from = backend.recordedEvents().size();
        step("network off: post \"Add To Cart\" with product=Hat");
        Network.setOnline(app, false);
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("product", "Hat"))), app, app);
        runUntil(() -> Database.offlineEvents() == 1, 10);
        step("stored offline: " + Database.offlineEvents() + " event(s); stand-in recorded: " + sent(backend, from));
        // Once the network is back, the stored row is given 20 s to drain to zero. sent, still
        // counting from before the offline post, then shows whether it was delivered.
        Network.setOnline(app, true);
        runUntil(() -> Database.offlineEvents() == 0, 20);
        step("network back: stored " + Database.offlineEvents() + " event(s); stand-in recorded: " + sent(backend, from));

        from = backend.recordedEvents().size();
        step("post an event the stand-in refuses (id 99, dropped from its catalogue) five times");
        Database.read(() -> {
            EventManager.Companion.getDatabase().getEventDao().insert(new EventIdName(99, "Retired Event"));
            return null;
        });
        for (int i = 0; i < 5; i++) {
            new EventManager().postEvent(new EventModel("Retired Event", List.of()), app, app);
            // A one-second timed wait after each post lets that post and its refusal finish before
            // the next one.
            runUntil(() -> false, 1);
        }
        // A final copy of from, because the lambda below cannot capture from, which is reassigned
        // in this method.
        int sentFrom = from;
        // Waits up to 10 s for an Android Error Log record after the five refusals.
        runUntil(() -> sent(backend, sentFrom).contains("Android Error Log"), 10);
        // AppState.failCount is read only after that wait, so it shows the counter once the SDK
        // has identified again.
        step("fail count back to " + AppState.failCount + " after identifying again; stand-in recorded: " + sent(backend, from));
    }

    /**
     * The user leaves the app, then opens it from the SDK's notifications (a deep link while the
     * click flag is stored, and the notification extra), with a "Notification Viewed" pending, and
     * after a gap since the last launch. Each opened activity is closed again.
     */
    private void activityLifecycle(BackendStub backend, ActivityController<ExampleActivity> main) {
        // Pausing and stopping the only activity sends the app to the background, which is where
        // each openFromBackground call below starts.
        main.pause().stop();
        step("activity paused and stopped, foreground state: " + foreground());
        // The start-up's own system events: the install, and "App Launched" from each of its two launch tasks.
        runUntil(() -> SharedPrefs.getGenericKeyData("app_install_success_new_calvomex")
                && backend.recordedEvents().stream().filter(e -> "App Launched".equals(e.get("name").getAsString())).count() >= 2, 20);
        step("install recorded: " + SharedPrefs.getGenericKeyData("app_install_success_new_calvomex") + "; stand-in recorded "
                + backend.recordedEvents().stream().map(e -> e.get("name").getAsString()).collect(Collectors.joining(", ")));
        // The deep-link flag and instance 501 are stored before the activity opens with a deep
        // link that also carries cInstanceId 501.
        SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", true);
        SharedPrefs.saveCustomerInstanceId("501");
        openFromBackground(backend, "from a notification's deep link", new Intent(Intent.ACTION_VIEW, Uri.parse("example://offer?cInstanceId=501")));
        // This opening carries instance 502 only in an intent extra.
        openFromBackground(backend, "from a notification, instance 502 in its extra", new Intent().putExtra("", "502"));
        // Marks a Notification Viewed as pending for instance 503, for the next opening, which has
        // an empty intent, to report.
        SharedPrefs.saveNotificationViewed(true);
        SharedPrefs.saveCustomerInstanceId("503");
        openFromBackground(backend, "with \"Notification Viewed\" of instance 503 pending", new Intent());
        // Back-dates the stored launch time by 60 000 ms, written in the yyyy-MM-dd HH:mm:ss
        // pattern that is also printed, so the next opening comes after a one-minute gap.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        SharedPrefs.saveGenericString("app_launch_time_calvomex", format.format(new Date(System.currentTimeMillis() - 60_000)));
        openFromBackground(backend, "60 s after the last launch (" + SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex") + ")", new Intent());
        // The launch time is read again after the last opening to show whether that opening
        // replaced it.
        step("launch time now " + SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex")
                + "; last activity stopped, foreground state: " + foreground());
    }

    /**
     * Opens an activity with the intent, shows what the stand-in recorded meanwhile, and closes it.
     */
    private void openFromBackground(BackendStub backend, String how, Intent intent) {
        // The log size before opening, so only the records caused by this opening are listed.
        int before = backend.recordedEvents().size();
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class, intent).create().start().resume();
        step("opened " + how + ", foreground state: " + foreground());
        // Waits up to 10 s for at least one new record.
        runUntil(() -> backend.recordedEvents().size() > before, 10);
        // Then waits up to 5 s for the notification clicked and viewed flags to clear. The flags
        // are then settled before the records are listed and before the next opening starts.
        runUntil(() -> !SharedPrefs.getGenericKeyData("is_notification_clicked_calvomex") && !SharedPrefs.getGenericKeyData("is_notification_viewed_calvomex"), 5);
        for (JsonObject event : backend.recordedEvents().subList(before, backend.recordedEvents().size())) {
            step("stand-in recorded " + event.get("name").getAsString() + ", instance " + event.get("campaignCustomerInstanceId"));
        }
        // Destroying the activity returns the app to the background for the next call.
        activity.pause().stop().destroy();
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
        // Registers a launcher activity with the MAIN action and the LAUNCHER category in the
        // shadow package manager, so a lookup of the package's launch activity finds one.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Function<String, List<JsonObject>> recorded = name -> backend.recordedEvents().stream()
                .filter(e -> name.equals(e.get("name").getAsString())).collect(Collectors.toList());
        // Counts the events of a name, runs the action, and waits up to 10 s for that count to
        // grow. It then prints the newest such event, or nothing if none came.
        BiConsumer<String, Runnable> posting = (name, action) -> {
            int before = recorded.apply(name).size();
            action.run();
            runUntil(() -> recorded.apply(name).size() > before, 10);
            List<JsonObject> now = recorded.apply(name);
            step("stand-in recorded: " + (now.size() > before ? now.get(now.size() - 1) : "nothing"));
        };
        // One bundle serves both messages: the later step changes the instance id and removes
        // isSilent instead of building a new bundle.
        Bundle data = new Bundle();
        data.putString("type", "app_sdk");
        data.putString("title", "Spring sale");
        data.putString("body", "20% off everything today");
        data.putString("notificationAction", "example://offers/spring");

        step("silent data message (isSilent Y) forwarded by the host's own service to SecondFireBaseService");
        data.putString("campaignCustomerInstanceId", "601");
        data.putString("isSilent", "Y");
        // The RemoteMessage is built straight from the bundle and handed to the service's handler,
        // as a host's own messaging service would forward it.
        posting.accept("Notification Viewed", () -> new SecondFireBaseService().notificationMessage(new RemoteMessage(data), app));
        // The shadow's count of notifications posted so far shows whether the silent message
        // produced one.
        step("notifications shown: " + notifications.size());

        step("data message to the SDK's messaging service");
        data.putString("campaignCustomerInstanceId", "602");
        data.remove("isSilent");
        // The SDK's own messaging service is created through Robolectric and handed the message
        // directly in onMessageReceived.
        posting.accept("Notification Viewed", () -> Robolectric.buildService(FireBaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage(data)));
        // get(0) takes the first notification posted and throws if neither message produced one.
        Notification shown = notifications.getAllNotifications().get(0);
        step("notification: '" + shown.extras.getCharSequence(Notification.EXTRA_TITLE) + "' / '"
                + shown.extras.getCharSequence(Notification.EXTRA_TEXT) + "', tap opens "
                + shadowOf(shown.contentIntent).getSavedIntent().getData());

        step("notification tapped: broadcast to NotificationClickReceiver");
        // Delivers the tap as an explicit broadcast to the receiver, then waits for a Notification
        // Clicked record.
        posting.accept("Notification Clicked", () -> app.sendBroadcast(new Intent(app, NotificationClickReceiver.class)));
        // The peek waits without consuming the started activity; getNextStartedActivity below then
        // takes it off the shadow's queue.
        runUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5);
        step("activity started: " + shadowOf(app).getNextStartedActivity().toUri(0));

        step("BackgroundService started as a foreground service");
        // A one-element array lets the lambda pass the created service out, because a lambda
        // cannot assign a local variable.
        BackgroundService[] service = new BackgroundService[1];
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1; the wait is for an
        // App Exit record.
        posting.accept("App Exit", () -> service[0] = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get());
        // Then waits up to 5 s for the service to call stopSelf.
        runUntil(() -> shadowOf(service[0]).isStoppedBySelf(), 5);
        step("service stopped itself: " + shadowOf(service[0]).isStoppedBySelf());

        step("DatabaseInsertionWorker enqueued with WorkManager");
        // WorkManager is initialized with an executor that runs worker tasks on the calling thread
        // rather than on a pool.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(Runnable::run).build());
        posting.accept("App Exit", () -> WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(DatabaseInsertionWorker.class)));
    }

    private void systemEvents(ExampleApp app, BackendStub backend) {
        ToLongFunction<String> posted = name -> backend.recordedEvents().stream()
                .filter(event -> name.equals(event.get("name").getAsString())).count();
        // Waits for the first App Launched of the start-up that init began.
        runUntil(() -> posted.applyAsLong("App Launched") > 0, 10);
        step("first run: posted " + posted.applyAsLong("Mobile App Installed") + " x Mobile App Installed, "
                + posted.applyAsLong("App Launched") + " x App Launched");
        // Moves the main looper's clock 16 s ahead without real waiting, running any main-thread
        // tasks due within that span before the next launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // Changes the installed version name to 1.4.0; the summary after the loop sets it against
        // the referrer's 1.3.0.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.4.0";
        // Two relaunches: a plain one, then one with an install referrer registered first, which
        // the endsWith test selects.
        for (String launch : new String[] {"second launch", "launch with install referrer"}) {
            if (launch.endsWith("referrer")) {
                // Registers a referrer with a UTM source and campaign for version 1.3.0, which is
                // older than the 1.4.0 set above.
                InstallReferrerStub.register(app, "utm_source=partner-blog&utm_campaign=spring-launch", "1.3.0");
            }
            // Counts are taken before each relaunch, so the printed figures are only what that
            // relaunch posted.
            long installs = posted.applyAsLong("Mobile App Installed");
            long launches = posted.applyAsLong("App Launched");
            new EventManager().initialize(app, API_KEY);
            // A fixed 7.5 s wait, because a launch may post nothing and so leaves no event to wait
            // for.
            runUntil(() -> false, 7.5);
            step(launch + ": posted " + (posted.applyAsLong("Mobile App Installed") - installs) + " x Mobile App Installed, "
                    + (posted.applyAsLong("App Launched") - launches) + " x App Launched");
            // Another 16 s jump of the looper clock separates this launch from the next one and
            // from the sections after the loop.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        }
        step("install referrer of version 1.3.0 for app version 1.4.0: install handled "
                + SharedPrefs.getGenericKeyData("app_install_success_new_calvomex") + ", stamped "
                + SharedPrefs.getGenericKeyDataString("app_install_new_time_calvomex"));
    }

    private void mediaSources(ExampleApp app) {
        // A loader built from Media3's default extractors and subtitle parsers, then given a
        // default data source factory bound to the app.
        NetworkClient loader = new NetworkClient(new DefaultExtractorsFactory(), new DefaultSubtitleParserFactory());
        loader.setDataSourceFactory(new DefaultDataSource.Factory(app));
        String[] types = {"DASH", "SmoothStreaming", "HLS", "RTSP", "progressive"};
        // The loop index itself is passed as the content type, so the labels keep Media3's
        // C.CONTENT_TYPE order: 0 DASH, 1 SmoothStreaming, 2 HLS, 3 RTSP and 4 for other,
        // progressive content.
        for (int type = 0; type < types.length; type++) {
            // get() unwraps what createMediaSourceFactory returns, and only the class name of the
            // resulting factory is printed.
            step("media source factory for " + types[type] + " content: " + loader.createMediaSourceFactory(type).get().getClass().getName());
        }
    }

    /**
     * Sends the user attributes as name and value pairs, lets the posts and their answers run, and
     * shows what the stand-in received meanwhile.
     */
    private void sendAttributes(ExampleApp app, BackendStub backend, String... namesAndValues) {
        int before = backend.postedAttributes().size();
        // Arguments come in name and value pairs, so the index steps by two; an odd count fails on
        // the last name with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            new AttributeManager().sendAttribute(app, namesAndValues[i], namesAndValues[i + 1]);
        }
        // A fixed 2 s wait, because an attribute the SDK does not send leaves nothing to wait for.
        runUntil(() -> false, 2);
        List<JsonObject> posted = backend.postedAttributes();
        step("sent " + String.join(" ", namesAndValues) + "; stand-in received: "
                + (posted.size() == before ? "nothing" : posted.subList(before, posted.size())));
    }

    /**
     * User attributes: two new ones, the same value again, a new value, and one more with "Send
     * Attribute" switched off at the stand-in. The SDK asks for its switches once until its
     * catalogue is reset; the example clears that mark so that it asks again.
     */
    private void attributes(ExampleApp app, BackendStub backend) {
        // First call: two attributes that have not been sent before.
        sendAttributes(app, backend, "first-name", "Ada", "city", "Lisbon");
        // The same city value again, to show whether an unchanged value is posted.
        sendAttributes(app, backend, "city", "Lisbon");
        // A changed value under the same name.
        sendAttributes(app, backend, "city", "Porto");
        backend.setFeature("Send Attribute", false);
        SharedPrefs.saveGenericBoolean("feature_called_calvomex", false);
        new EventManager().setDefaultFeatureStatus();
        // Waits up to 5 s for the freshly fetched switch to read false.
        runUntil(() -> !new EventManager().getFeatureStatus("Send Attribute"), 5);
        step("\"Send Attribute\" switched off at the stand-in; SDK's switch: " + new EventManager().getFeatureStatus("Send Attribute"));
        sendAttributes(app, backend, "city", "Faro");
    }

    /**
     * The campaign that the stand-in returns for "View Offer": each popup opens with its HTML, and
     * the page calls the bridge as its scripts do on a device. Then a ResponseView with the host's text.
     */
    private void campaignPopup(ExampleApp app, BackendStub backend) {
        // One activity hosts every popup in this section and also receives the link that is opened
        // outside the popup.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CampaignView popup = openOffer(app, backend, activity);
        // Each payload names campaign 3002; the later ones add the ids of the element acted on,
        // link targets or form values.
        popupAction(backend, popup, "button u_content_button_1", bridge -> bridge.onButtonClick("{\"campaignId\":3002,\"buttonId\":\"u_content_button_1\"}"));
        popupAction(backend, popup, "image spring_banner", bridge -> bridge.onImageClicked("{\"campaignId\":3002,\"imageClassName\":\"\",\"imageId\":\"spring_banner\",\"imageSrc\":\"banner.png\"}"));
        // Each remaining action gets a new popup, opened by a fresh View Offer post.
        CampaignView linked = openOffer(app, backend, activity);
        popupAction(backend, linked, "link terms, target _blank, which the web view then follows", bridge -> {
            // The three-argument onButtonClick passes the href and the target separately from the
            // JSON as well.
            bridge.onButtonClick("{\"campaignId\":3002,\"linkId\":\"terms\",\"href\":\"https://shop.example/terms\",\"target\":\"_blank\"}",
                    "https://shop.example/terms", "_blank");
            WebView page = linked.findViewById(R.id.web_view);
            // Calls the page's WebViewClient directly with the link, as the web view would when
            // following it. The URL opened outside the popup is then read from the activity.
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://shop.example/terms");
        });
        // getNextStartedActivity takes the started intent off the activity's queue, so it is
        // printed once.
        step("opened outside the popup: " + shadowOf(activity).getNextStartedActivity().toUri(0));
        popupAction(backend, openOffer(app, backend, activity), "form u_content_form_1",
                bridge -> bridge.onFormDataReceived("{\"campaignId\":3002,\"formId\":\"u_content_form_1\",\"formValues\":{\"email\":\"ada@example.com\"}}"));
        popupAction(backend, openOffer(app, backend, activity), "close button", bridge -> bridge.onCloseWebView("{\"campaignId\":3002,\"buttonId\":\"u-close-button\"}"));

        // A ResponseView built with the host's text; show, the button click and isShowing all run
        // on this thread without waiting.
        ResponseView response = new ResponseView(activity, "Thanks! Your code SPRING20 is on its way.");
        response.show();
        step("ResponseView showing " + response.isShowing() + ": '" + ((TextView) response.findViewById(R.id.tv_response)).getText() + "'");
        // Taps its button; the next line prints whether the view is still showing.
        response.findViewById(R.id.button).performClick();
        step("its button tapped, showing: " + response.isShowing());
    }

    private CampaignView openOffer(ExampleApp app, BackendStub backend, Activity activity) {
        // Both the log size and the newest dialog are captured first, so the wait below accepts
        // only a new dialog that is showing.
        int from = backend.recordedEvents().size();
        Dialog before = ShadowDialog.getLatestDialog();
        step("post \"View Offer\" with offer=spring");
        new EventManager().postEvent(new EventModel("View Offer", List.of(new Pair<>("offer", "spring"))), activity, app);
        // The comparison with before matters because a popup from an earlier post may still be the
        // latest dialog.
        runUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 10);
        // The cast throws ClassCastException if the new dialog is not a CampaignView.
        CampaignView popup = (CampaignView) ShadowDialog.getLatestDialog();
        WebView page = popup.findViewById(R.id.web_view);
        // Then waits up to 10 s for a Popup Action record caused by this opening.
        runUntil(() -> sent(backend, from).contains("Popup Action"), 10);
        // The width, height and dim amount are read from the dialog window's layout attributes.
        step("popup of campaign " + popup.getCampaignId() + " showing " + popup.isShowing() + ", " + popup.getWindow().getAttributes().width + "x"
                + popup.getWindow().getAttributes().height + " dimmed " + popup.getWindow().getAttributes().dimAmount
                + "; stand-in recorded: " + sent(backend, from));
        // The HTML the popup loaded, taken from the last loadDataWithBaseURL call on its web view.
        step("page: " + shadowOf(page).getLastLoadDataWithBaseURL().data);
        return popup;
    }

    /**
     * Counts the records before the bridge call, makes the call, then waits up to 10 s for any new
     * record.
     */
    private void popupAction(BackendStub backend, CampaignView popup, String what, Consumer<JavaScriptInterface> call) {
        int from = backend.recordedEvents().size();
        step("page calls the bridge: " + what);
        // Fetches the object the popup registered under the JavaScript name Android and casts it
        // to the bridge type before calling it.
        call.accept((JavaScriptInterface) shadowOf((WebView) popup.findViewById(R.id.web_view)).getJavascriptInterface("Android"));
        runUntil(() -> backend.recordedEvents().size() > from, 10);
        // sent's output ends in a semicolon and a space, or reads nothing, before popup showing is
        // appended.
        step("stand-in recorded: " + sent(backend, from) + "popup showing: " + popup.isShowing());
    }

    private void tracker(ExampleApp app) {
        // A tracker with a default config, whose start time is taken as now.
        Tracker tracker = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        tracker.start();
        // Queues one click payload stamped with the tracker's start, start count 1 and the current
        // time.
        tracker.getClicksQueue().add(Payload.create(PayloadType.Click, tracker.startedAt, 1, System.currentTimeMillis(), Uri.parse("https://example.test/click")));
        step("tracker started: device id " + tracker.getSessionTracker().getDeviceId() + ", start "
                + tracker.getSessionTracker().getStartCount() + ", " + tracker.getClicksQueue().count() + " click queued");
        // A second tracker over the same app and preferences, so the printout shows which of the
        // device id, start count and queued click carry over.
        Tracker second = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        step("second tracker on the same preferences: device id " + second.getSessionTracker().getDeviceId() + ", start "
                + second.getSessionTracker().getStartCount() + ", " + second.getClicksQueue().count() + " click queued");
        Request request = new Request();
        EventInfo event = new EventInfo();
        event.appGuid = "example-guid";
        // The request is printed after populateRequest, so its header and lists show what the
        // tracker wrote into it.
        second.populateRequest(event, request, new Extras(), new Callback());
        step("request filled: app guid " + request.getHeader().appGuid + ", tokens " + request.getHeader().tokens
                + ", disabled partners " + request.disabledPartners + ", removed extras " + request.removedExtras);
        // The old id is kept so that the reset can be printed as whether the id changed.
        String deviceId = second.getSessionTracker().getDeviceId();
        second.resetDeviceId(event, request, new Extras(), new Callback());
        // The effect of resetInstall is printed through the install state's sent field.
        second.resetInstall();
        step("device id reset: new id " + !deviceId.equals(second.getSessionTracker().getDeviceId()) + ", clicks queued "
                + second.getClicksQueue().count() + "; install reset: sent " + second.getInstallState().sent);
        // Disabling the tracker before adding to the events queue shows whether a disabled tracker
        // still queues payloads.
        second.setEnabled(false);
        // Uri.EMPTY is the payload's target here; only the queue count is printed.
        second.getEventsQueue().add(Payload.create(PayloadType.Click, second.startedAt, 2, System.currentTimeMillis(), Uri.EMPTY));
        step("tracker disabled: device tracker enabled " + second.getDeviceTracker().isEnabled() + ", events queued "
                + second.getEventsQueue().count());
    }

    private void platform(ExampleApp app) {
        // DeviceInfo reads the platform details through a ContextHolder wrapping the app.
        DeviceInfo platform = new DeviceInfo(new ContextHolder(app));
        ViewHolder summary = new ViewHolder(platform);
        // A null tag prints as a native app; any other tag prints as it is.
        summary.add(platform.getTag() == null ? "none (a native app)" : platform.getTag(), "platform");
        // The value of getDateFormat is shown under the version label.
        summary.add(platform.getDateFormat(), "version");
        step("development platform of the host app: " + summary);
    }

    /** Crash reporting (mode 7), error reports (mode 8), the main-thread watchdog and image decoding. */
    private void crashReports(ExampleApp app, BackendStub backend) throws Exception {
        // Installed before mode 7 is enabled, so its printout shows whether the crash also reaches
        // the host's own handler.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> step("host's own handler got: " + e));
        new CrashReporter(7).setEnabled(true);
        // An exception left uncaught on a worker thread.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("example crash on a worker thread");
        });
        worker.start();
        // join waits until the thread has died and its uncaught exception has been handled.
        worker.join();
        // The report count is taken after the crash, and enabling mode 7 a second time acts as the
        // next start that uploads the kept report.
        int from = backend.crashEndpoints.reports().size();
        new CrashReporter(7).setEnabled(true);
        runUntil(() -> backend.crashEndpoints.reports().size() > from, 5);
        step("next start uploaded the kept crash report: " + backend.crashEndpoints.reports().subList(from, backend.crashEndpoints.reports().size()));
        // Writes an error report file with the current timestamp and a message into the report
        // directory, for mode 8 to find.
        Files.write(new File(ReportStore.getReportDir(), "error_report_1.json").toPath(),
                ("{\"timestamp\":" + System.currentTimeMillis() + ",\"error_message\":\"example error\"}").getBytes(StandardCharsets.UTF_8));
        new CrashReporter(8).setEnabled(true);
        // The target is from + 1 because the crash upload above already added one report.
        runUntil(() -> backend.crashEndpoints.reports().size() > from + 1, 5);
        step("error reports uploaded: " + backend.crashEndpoints.reports().get(from + 1));
        // Mode 0 starts the watchdog; Thread.sleep then blocks this thread, which Robolectric runs
        // as the main thread, for 5.5 s.
        new CrashReporter(0).setEnabled(true);
        step("watchdog started; main thread blocked for 5.5 s");
        Thread.sleep(5500);
        // Counts the report files whose names start with the watchdog prefix, next to the
        // sampler's count of unanswered samples.
        step("watchdog kept " + ReportStore.getReportDir().list((dir, name) -> name.startsWith(ReportStore.WATCHDOG_REPORT_PREFIX)).length
                + " report(s) of the blocked main thread (" + Sampler.state + " samples unanswered)");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Encodes a 4x4 ARGB bitmap as PNG at quality 100 into memory.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // decodeBitmap takes the byte count and the bytes; the width of the decoded bitmap is
        // printed.
        step("decodeBitmap of a 4x4 PNG: " + CrashReporter.decodeBitmap(png.size(), png.toByteArray()).getWidth() + " px wide");
        try {
            // Seven is the length of the seven-byte text, so the failure comes from the content
            // and is caught as DecodeException.
            CrashReporter.decodeBitmap(7, "garbage".getBytes(StandardCharsets.UTF_8));
        } catch (DecodeException e) {
            step("decodeBitmap of garbage: " + e.getMessage());
        }
    }

    /** The tracker's jobs through their runner: values set, payloads sent after their gates, deeplinks answered. */
    private void trackerJobs(ExampleApp app, BackendStub backend) {
        // A new install's tracker profile, with the remote config as a fetch stored it: a 2 s delay between payload sends.
        TrackerProfile.of(app).edit().clear()
                .putString("config.response", "{\"payload_timing\":{\"delay\":2}}").commit();
        Tracker tracker = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        // Every payload type is allowed, and both callbacks ignore what they receive.
        ControlState controls = new ControlState(EnumSet.allOf(PayloadType.class), new ControlState.Callbacks() {
            @Override
            public void onSignal(int code) {
            }

            @Override
            public void onInstantAppDeeplink(InstantAppDeeplink deeplink) {
            }
        });
        controls.unwrapDomains.put("127.0.0.1", Boolean.TRUE);
        // The runner executes jobs against this tracker and these controls until shutdown at the
        // end of the section.
        JobRunner runner = JobRunner.start(app, tracker, controls);
        InstallState install = tracker.getInstallState();
        // Marks the install as sent now; the identity link's scheduled send is counted from this
        // moment.
        install.setSentTime(System.currentTimeMillis());
        step("tracker jobs started; install sent just now, payload delay 2 s");
        // Three value jobs are added at once; add returns each job, which is used below to wait
        // until all of them are idle.
        BaseQueueJob[] values = {runner.add(new AppLimitAdTrackingJob(true)),
                runner.add(new CustomValueJob("plan", new JsonElement("gold"))),
                runner.add(new CustomDeviceIdentifierJob("crm_id", new JsonElement("C-1042")))};
        // Waits up to 10 s until the runner reports each of the three jobs idle.
        runUntil(() -> Arrays.stream(values).allMatch(runner::isIdle), 10);
        step("limit ad tracking " + install.isAppLimitAdTracking() + " (stamped " + install.appLimitAdTrackingUpdatedTimeMillis
                + "), custom values " + install.getCustomValues() + ", custom device identifiers " + install.getCustomDeviceIdentifiers());
        // A null value clears the custom value named plan.
        BaseQueueJob cleared = runner.add(new CustomValueJob("plan", null));
        runUntil(() -> runner.isIdle(cleared), 10);
        step("custom value cleared: " + install.getCustomValues());

        long queued = System.currentTimeMillis();
        // The identity link URL is the payload type's URL with an email query parameter added.
        Uri link = PayloadType.IdentityLink.getUrl().buildUpon().appendQueryParameter("email", "ada@example.com").build();
        long start = tracker.getSessionTracker().getStartCount();
        // Both payloads share the start time, the start count and the queue time, so the printed
        // gaps come only from the send schedule.
        tracker.getIdentityLinkQueue().add(Payload.create(PayloadType.IdentityLink, tracker.startedAt, start, queued, link));
        tracker.getUpdatesQueue().add(Payload.create(PayloadType.Update, tracker.startedAt, start, queued, PayloadType.Update.getUrl()));
        // Waits up to 15 s for the update queue to empty; the two last-send times are then
        // compared.
        runUntil(() -> tracker.getUpdatesQueue().count() == 0, 15);
        long identitySent = tracker.getIdentityLinkQueue().getLastSendTime();
        step("identity link sent " + (identitySent - queued) + " ms after queuing (scheduled send: 2 s after the install), update "
                + (tracker.getUpdatesQueue().getLastSendTime() - identitySent) + " ms after it (payload delay)");

        backend.tracker.addShortLink("spring", "https://shop.example/promo/spring");
        backend.tracker.addLink("https://shop.example/promo/spring", "example://offers/spring");
        backend.tracker.setDeferredLink("https://shop.example/promo/spring");
        String url = backend.baseUrl() + "tracker/u/spring";
        // AtomicReference holders receive each job's result from its callback, which may run on
        // another thread.
        AtomicReference<Deeplink> opened = new AtomicReference<>();
        AtomicReference<Deeplink> deferred = new AtomicReference<>();
        int received = backend.tracker.received().size();
        runner.add(new StandardDeeplinkJob(url, 5000L, opened::set));
        runner.add(new DeferredDeeplinkJob(5000L, deferred::set));
        runUntil(() -> opened.get() != null && deferred.get() != null && tracker.getClicksQueue().count() == 0, 15);
        step("deeplink " + url + " opened as " + opened.get().destination + "; stand-in received "
                + backend.tracker.received().subList(received, backend.tracker.received().size()).stream()
                        .map(r -> r.get("endpoint").getAsString()).collect(Collectors.toList()));
        step("deferred deeplink of this first launch: " + deferred.get().destination);
        // Stops the runner once the section is done.
        runner.shutdown();
    }
}
