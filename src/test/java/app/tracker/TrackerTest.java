/*
 * Robolectric tests of Tracker's persisted state, driven through the TrackerProfile preferences
 * that the test writes before a start and reads back afterwards. Each start() call builds a fresh
 * Tracker over the same application and profile, so a later instance shows what an earlier one
 * stored. The tests check several things: what a restart reloads, how disabling empties queues and
 * stops writes, how populateRequest copies the stored config and consent phase into a request, and
 * what resetDeviceId and resetInstall clear or keep.
 */
package app.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import app.attribution.AttributionData;
import app.callback.Callback;
import app.clicks.ClickData;
import app.config.TrackerConfig;
import app.data.Queue;
import app.event.EventInfo;
import app.extras.Extras;
import app.installs.InstallData;
import app.network.Request;
import app.payload.Payload;
import app.payload.PayloadType;
import app.sessions.SessionData;

import com.calvomex.example.TrackerProfile;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
    private Application app;
    /**
     * The same preferences the tracker loads at start; tests commit values here first so the next
     * start() sees them.
     */
    private SharedPreferences profile;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        profile = TrackerProfile.of(app);
    }

    /**
     * Each call makes a new Tracker over the same application and profile and blocks until it has
     * started, failing the test after 5000 ms.
     */
    private Tracker start() {
        Tracker tracker = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        tracker.start();
        assertTrue(tracker.awaitStart(5000L));
        return tracker;
    }

    /**
     * Click-type payload stamped with the current time; the tests also put it into the events,
     * updates and other queues, which all accept it while enabled.
     */
    private static Payload click(String url) {
        return Payload.create(PayloadType.Click, 1L, 1L, System.currentTimeMillis(), Uri.parse(url));
    }

    /** A stored config response with consent on and forwarded, and the consent phase stored as given. */
    private void storeConfig(int phase) {
        // commit() writes synchronously, so a start() on the next line already loads this config,
        // the phase and the "channel" default parameter;
        // populateRequestFillsTheRequestFromTheStoredState shows the 2.4 dedupe value coming back
        // as 2.
        profile.edit()
            .putString("config.response", "{\"tracker\":{\"token\":\"tok\"},\"response\":{\"token\":\"cfg\"},"
                + "\"sessions\":{\"enabled\":false},\"dedupe\":{\"value\":2.4,\"keys\":[\"k\"]},"
                + "\"lists\":{\"extras\":[\"_alat\",\"_gdpr\"],\"partner_parameters\":[\"p\"],\"consent\":{\"enabled\":true,\"forwarded\":true}}}")
            .putInt("privacy.state", phase)
            .putString("event.default_parameters", "{\"channel\":\"web\"}")
            .commit();
    }

    @Test
    public void startLoadsWhatAnEarlierTrackerStoredAndRegistersOnce() throws Exception {
        Tracker first = start();
        SessionTracker session = first.getSessionTracker();
        assertTrue(session.isFirstLaunch());
        first.getClicksQueue().add(click("https://example.test/c"));
        // Polls at most 50 times, 20 ms apart (about one second), for the first registration to
        // finish before the assertions below.
        for (int i = 0; i < 50 && session.isRegistrationPending(); i++) {
            Thread.sleep(20L);
        }
        assertFalse(session.isRegistrationPending());
        assertFalse(first.getInstallState().registerApiTask.isRetrieved());

        // Stored between the two starts, so only the second tracker loads the config and the "web"
        // default parameter checked below.
        storeConfig(0);
        Tracker second = start();
        assertEquals(session.getDeviceId(), second.getSessionTracker().getDeviceId());
        assertEquals(session.getInstallId(), second.getSessionTracker().getInstallId());
        // The second start after the first one, so the count is 2 and the launch is no longer the
        // first.
        assertEquals(2L, second.getSessionTracker().getStartCount());
        assertFalse(second.getSessionTracker().isFirstLaunch());
        assertFalse(second.getSessionTracker().isRegistrationPending());
        // The single click queued by the first tracker was persisted and reloaded.
        assertEquals(1, second.getClicksQueue().count());
        assertEquals("web", second.getDefaultParameters().getParameters().getString("channel", null));
        assertTrue(second.getDeviceTracker().isConfigReceived());
    }

    @Test
    public void disablingDisablesEveryComponentQueueAndTheStorage() {
        Tracker tracker = start();
        // Queued before disabling; the count of 0 asserted below for the events queue shows that
        // disabling also drops entries already queued, not just new ones.
        tracker.getEventsQueue().add(click("https://example.test/e"));
        tracker.setEnabled(false);
        Queue[] queues = {tracker.getEventsQueue(), tracker.getClicksQueue(), tracker.getIdentityLinkQueue(),
            tracker.getSessionQueue(), tracker.getUpdatesQueue(), tracker.tokenQueue};
        for (Queue queue : queues) {
            queue.add(click("https://example.test/x"));
            assertEquals(0, queue.count());
        }
        assertFalse(tracker.getDeviceTracker().isEnabled());
        assertFalse(tracker.getInstallState().isEnabled());
        tracker.getInstallState().setSentTime(42L);
        // The sent time set while disabled never reaches the profile, so the stored default of 0
        // is read back.
        assertEquals(0L, profile.getLong("install.sent_time", 0L));

        // Re-enabling makes the queues accept payloads again.
        tracker.setEnabled(true);
        tracker.getClicksQueue().add(click("https://example.test/x"));
        assertEquals(1, tracker.getClicksQueue().count());
    }

    @Test
    public void disablingDropsTheLoadedDefaultParameters() {
        storeConfig(0);
        Tracker tracker = start();
        assertEquals("web", tracker.getDefaultParameters().getParameters().getString("channel", null));
        tracker.setEnabled(false);
        // After disabling, the "channel" value loaded from the stored config no longer resolves.
        assertNull(tracker.getDefaultParameters().getParameters().getString("channel", null));
    }

    @Test
    public void populateRequestFillsTheRequestFromTheStoredState() {
        // Consent phase 3 makes both isTrackingReady and isConsentRequired true; the next test
        // shows phase 1 gives required but not ready.
        storeConfig(3);
        Tracker tracker = start();
        tracker.getInstallState().setSentTime(1234L);
        tracker.getInstallState().setAppLimitAdTracking(true);
        EventInfo event = new EventInfo();
        event.appGuid = "guid-event";
        Request request = new Request();
        Extras extras = new Extras();
        Callback callback = new Callback();
        tracker.populateRequest(event, request, extras, callback);

        assertEquals("guid-event", request.getHeader().appGuid);
        assertEquals("tok", request.getHeader().trackerToken);
        assertEquals("cfg", request.getHeader().configToken);
        assertEquals(1234L, request.getHeader().sentTime);
        assertEquals(Arrays.asList("p"), request.partnerParameters);
        // With this stored config, the two session partners come back disabled; with no config the
        // list is empty.
        assertEquals(Arrays.asList("session_begin", "session_end"), request.disabledPartners);
        assertEquals(2L, callback.dedupeTime);
        assertTrue(request.getPayload().trackingLimited);
        // Both listed extras are set true, and "_dlat" is reported as removed.
        assertEquals("{\"_alat\":true,\"_gdpr\":true}", request.extras.toString());
        assertEquals(Arrays.asList("_dlat"), request.removedExtras);
        assertTrue(request.consentEnabled);
        assertEquals(3, request.consent.phase);
        assertTrue(tracker.isTrackingReady());
        assertTrue(tracker.isConsentRequired());
    }

    @Test
    public void consentPhaseOneIsRequiredButNotRestrictedAndNoConsentListGivesNoConsentData() {
        storeConfig(1);
        Tracker tracker = start();
        assertFalse(tracker.isTrackingReady());
        assertTrue(tracker.isConsentRequired());

        // With the config gone, consent is no longer required even though privacy.state still
        // holds 1.
        profile.edit().remove("config.response").commit();
        Tracker unconfigured = start();
        Request request = new Request();
        unconfigured.populateRequest(new EventInfo(), request, new Extras(), new Callback());
        // Without a consent list in the config, populateRequest leaves consent null and the tokens
        // unset.
        assertNull(request.consent);
        assertNull(request.getHeader().trackerToken);
        assertNull(request.getHeader().configToken);
        assertTrue(request.disabledPartners.isEmpty());
        assertFalse(unconfigured.isConsentRequired());
    }

    @Test
    public void resetDeviceIdGivesANewDeviceAndClearsSessionsEventsTokensAndQueues() {
        Tracker tracker = start();
        SessionTracker session = tracker.getSessionTracker();
        String deviceId = session.getDeviceId();
        session.setCustomDeviceId("custom");
        tracker.getInstallState().setSent(true);
        tracker.getEventsQueue().add(click("https://example.test/e"));
        tracker.getClicksQueue().add(click("https://example.test/c"));
        Request request = new Request();
        request.getHeader().setPairingId("old");
        // Passing a request whose pairing id was set lets the test see that the reset clears it.
        tracker.resetDeviceId(new EventInfo(), request, new Extras(), new Callback());

        assertNotEquals(deviceId, session.getDeviceId());
        assertNull(session.getCustomDeviceId());
        // The new device must register again, and the install counts as not sent.
        assertTrue(session.isRegistrationPending());
        assertFalse(tracker.getInstallState().installSent);
        assertEquals(0, tracker.getEventsQueue().count());
        assertEquals(0, tracker.getClicksQueue().count());
        assertEquals(0, tracker.getTokenState().getTokens().length());
        assertNull(request.getHeader().pairingId);
        // A fresh tracker loads the new device id, so the reset was persisted.
        assertEquals(session.getDeviceId(), start().getSessionTracker().getDeviceId());
    }

    @Test
    public void resetInstallKeepsOnlyKeptResultsNotOlderThanTheInstall() {
        long installed = 10_000L;
        // Robolectric's package shadow sets the install time to 10,000 ms, so the results below
        // are placed 10 ms before or after it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = installed;
        Tracker tracker = start();
        InstallState install = tracker.getInstallState();
        install.setSent(true);
        // Stamped at 10,010 ms, after the install; it survives the reset with status 2 and is
        // reloaded by a new tracker.
        install.setAttributionData(new AttributionData(2, installed + 10));
        // Stamped at 9,990 ms, before the install; it is null after the reset.
        install.setClickData(new ClickData(9, installed - 10));
        // Also stamped at 10,010 ms, yet it is null after the reset as well.
        install.setInstallData(new InstallData(1, installed + 10));
        // Session data stamped at 0 still reports success after the reset.
        install.setSessionData(new SessionData(true, 0L));
        tracker.getUpdatesQueue().add(click("https://example.test/u"));
        tracker.resetInstall();

        assertFalse(install.sent);
        assertEquals(2, install.getAttributionData().status);
        assertNull(install.getClickData());
        assertNull(install.getInstallData());
        assertTrue(install.getSessionData().isSuccess());
        assertEquals(0, tracker.getUpdatesQueue().count());
        assertEquals(2, start().getInstallState().getAttributionData().status);
    }
}
