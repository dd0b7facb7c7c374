package com.calvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import app.entities.EventIdName;
import app.model.EventModel;
import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.views.CampaignView;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import kotlin.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import state.AppState;
import stubs.backend.BackendStub;
import stubs.webview.PageLoadingWebView;

/**
 * An example host app run under Robolectric against the backend stand-in. Each step prints what it
 * did; the stand-in prints each request it serves. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class, shadows = PageLoadingWebView.class)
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
        Network.prepare(app);
        init(app);
        login(app);
        events(app, backend);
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

    private static String sent(BackendStub backend, int from, String... names) {
        StringBuilder text = new StringBuilder();
        for (JsonObject event : backend.recordedEvents().subList(from, backend.recordedEvents().size())) {
            int id = event.get("eventId").getAsInt();
            if (id == 9 || id == 6 || id == 7) {
                text.append(id == 9 ? "Add To Cart" : id == 6 ? "Popup Action" : "Android Error Log")
                        .append(" ").append(event.get("eventProperties")).append("; ");
            }
        }
        return text.length() == 0 ? "nothing" : text.toString();
    }

    private void events(ExampleApp app, BackendStub backend) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int from = backend.recordedEvents().size();
        step("post \"Add To Cart\" with product=Shoes (known) and with price=25, colour=red (colour unknown)");
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("product", "Shoes"))), activity, app);
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("price", 25), new Pair<>("colour", "red"))), activity, app);
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CampaignView, 10);
        step("stand-in recorded: " + sent(backend, from));
        step("campaign popup open: " + (ShadowDialog.getLatestDialog() instanceof CampaignView));

        from = backend.recordedEvents().size();
        step("network off: post \"Add To Cart\" with product=Hat");
        Network.setOnline(app, false);
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("product", "Hat"))), app, app);
        runUntil(() -> Database.offlineEvents() == 1, 10);
        step("stored offline: " + Database.offlineEvents() + " event(s); stand-in recorded: " + sent(backend, from));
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
            runUntil(() -> false, 1);
        }
        int sentFrom = from;
        runUntil(() -> sent(backend, sentFrom).contains("Android Error Log"), 10);
        step("fail count back to " + AppState.failCount + " after identifying again; stand-in recorded: " + sent(backend, from));
    }
}
