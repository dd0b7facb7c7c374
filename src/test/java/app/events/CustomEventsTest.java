/*
 * Drives custom events through EventManager against the shared backend stub, with Robolectric
 * shadowing WebView page loading. Each setup resets state, sets the application context, prepares
 * the network helper and initialises EventManager, then waits for EventTracker.ready. Tests post
 * events, run the host loop with runUntil, and read what the stub recorded after a saved index,
 * filtered by eventId. Offline storage, the customer id and campaign dialogs are checked through
 * their own helpers.
 */
package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import app.entities.EventIdName;
import app.model.EventModel;
import app.store.SharedPrefs;

import com.calvomex.example.Database;
import com.calvomex.example.HostAppExample;
import com.calvomex.example.Network;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.SdkReset;
import com.calvomex.insights.views.CampaignView;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import kotlin.Pair;

import org.junit.Before;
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
import tracking.EventTracker;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageLoadingWebView.class)
public class CustomEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        CalvomexContext.INSTANCE.setContext(app);
        backend = BackendStub.shared();
        Network.prepare(app);
        new EventManager().initialize(app, "demo-api-key");
        // Every test assumes initialisation finished, so setup fails if it does not within 30 s.
        assertTrue(HostAppExample.runUntil(() -> EventTracker.ready, 30));
    }

    /**
     * The events of the given id that the stand-in recorded from the given index on.
     */
    private List<JsonObject> sent(int from, int eventId) {
        // from is a count taken before posting, so only events from this test remain.
        List<JsonObject> events = backend.recordedEvents();
        return events.subList(from, events.size()).stream().filter(e -> e.get("eventId").getAsInt() == eventId).collect(Collectors.toList());
    }

    private void post(String name, Pair<String, Object>... properties) {
        // The application is passed as both context arguments. The campaign test instead passes an
        // Activity as the first.
        new EventManager().postEvent(new EventModel(name, List.of(properties)), app, app);
    }

    @Test
    public void customEventGoesOutWithCatalogueIdsAndOnlyKnownProperties() {
        int before = backend.recordedEvents().size();
        post("Add To Cart", new Pair<>("price", 25), new Pair<>("colour", "red"));
        post("Not In Catalogue");
        // Waits up to 10 s for the first event with id 9, the id this test checks for "Add To
        // Cart".
        assertTrue(HostAppExample.runUntil(() -> !sent(before, 9).isEmpty(), 10));
        // Runs the loop 1 s more with a condition that is never true, giving any event for "Not In
        // Catalogue" time to arrive.
        HostAppExample.runUntil(() -> false, 1);

        // Only "price" is sent, as property id 902 with its value as the string "25". "colour" is
        // dropped.
        assertEquals("[{\"id\":902,\"value\":\"25\"}]", sent(before, 9).get(0).get("eventProperties").toString());
        // Removing ids 1 and 2 from everything recorded since leaves exactly one event, so the
        // uncatalogued name produced none.
        assertEquals(1, backend.recordedEvents().size() - before - sent(before, 1).size() - sent(before, 2).size());
    }

    @Test
    public void offlineEventIsStoredThenUploadedAndCleared() {
        Network.setOnline(app, false);
        int before = backend.recordedEvents().size();
        post("Add To Cart", new Pair<>("product", "Red Shoes"));
        // While offline the event is stored in the database, and nothing with id 9 is sent.
        assertTrue(HostAppExample.runUntil(() -> Database.offlineEvents() == 1, 10));
        assertTrue(sent(before, 9).isEmpty());

        Network.setOnline(app, true);
        // Back online, the stored event is uploaded and the offline store empties. Its "product"
        // property goes out as id 901.
        assertTrue(HostAppExample.runUntil(() -> Database.offlineEvents() == 0, 20));
        assertEquals("[{\"id\":901,\"value\":\"Red Shoes\"}]", sent(before, 9).get(0).get("eventProperties").toString());
    }

    @Test
    public void fifthRefusedPostIdentifiesAgainAndSendsAnErrorLog() {
        Database.read(() -> {
            // Adds catalogue entry 99 for the name posted below.
            EventManager.Companion.getDatabase().getEventDao().insert(new EventIdName(99, "Retired Event"));
            return null;
        });
        SharedPrefs.saveCustomerId("stale");
        int before = backend.recordedEvents().size();
        // Five posts, each followed by 1 s of loop time.
        for (int i = 0; i < 5; i++) {
            post("Retired Event");
            HostAppExample.runUntil(() -> false, 1);
        }
        // The customer id moves off "stale", and failCount is back at zero afterwards.
        assertTrue(HostAppExample.runUntil(() -> !"stale".equals(SharedPrefs.getCustomerId()), 10));
        assertEquals(0, AppState.failCount);
        // An event with id 7 is then sent.
        assertTrue(HostAppExample.runUntil(() -> !sent(before, 7).isEmpty(), 10));
    }

    @Test
    public void campaignInTheResponseOpensThePopupAfterItsEntryTime() {
        // The event is posted with an Activity as the first context. The campaign in the response
        // then shows a CampaignView dialog within 5 s.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new EventManager().postEvent(new EventModel("Add To Cart", List.of(new Pair<>("product", "Hat"))), activity, app);
        assertTrue(HostAppExample.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CampaignView, 5));
    }
}
