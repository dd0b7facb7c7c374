/*
 * Robolectric tests of the tracker's jobs, each run by a JobRunner over a Tracker whose stored
 * config response the test chooses. Requests reach a shared BackendStub, whose recorded requests
 * are filtered by endpoint to see what was sent and when. Some tests wait for a queued job to go
 * idle and then read the install state, the preferences or the device builder. Others call a job's
 * shouldRun gate directly against the runner's JobContext and check the delay it returns, with
 * Timing.BLOCKED meaning it may not run.
 */
package app.tracker.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Pair;

import app.config.TrackerConfig;
import app.control.ControlState;
import app.deeplink.InstantAppDeeplink;
import app.job.JobContext;
import app.jobresult.JobResult;
import app.jobs.JobRunner;
import app.payload.Payload;
import app.payload.PayloadType;
import app.payloadsend.PayloadSender;
import app.timing.Timing;
import app.tracker.Tracker;

import com.calvomex.insights.classes.SdkReset;
import com.google.gson.JsonObject;

import com.calvomex.example.TrackerProfile;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import json.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class TrackerJobsTest {
    private Context app;
    private BackendStub backend;
    private Tracker tracker;
    private JobRunner runner;

    @Before
    public void setUp() throws Exception {
        // Clears SDK state left by earlier tests before the shared backend is fetched.
        SdkReset.reset();
        backend = BackendStub.shared();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Each test started a runner; shutting it down keeps its jobs from running into the next
        // test.
        if (runner != null) {
            runner.shutdown();
        }
    }

    /** A tracker with the given stored config response, and its jobs going. */
    private JobRunner start(String config, Set<PayloadType> payloadTypes) {
        // Committed before the Tracker is built so it loads this config; the ControlState limits
        // which payload types may be sent, and its callbacks do nothing.
        prefs().edit().putString("config.response", config).commit();
        tracker = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        runner = JobRunner.start(app, tracker, new ControlState(payloadTypes, new ControlState.Callbacks() {
            @Override
            public void onSignal(int code) {
            }

            @Override
            public void onInstantAppDeeplink(InstantAppDeeplink deeplink) {
            }
        }));
        return runner;
    }

    private SharedPreferences prefs() {
        return TrackerProfile.of(app);
    }

    /**
     * Polls every 20 ms and returns true as soon as the condition holds (immediately if it already
     * does); it returns false only once more than ms milliseconds have passed with the condition
     * still false.
     */
    public static boolean waitFor(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20L);
        }
        return true;
    }

    /**
     * Takes the backend's records from index from onward, keeps those sent to the given endpoint
     * and returns their query strings in order; passing the size taken before a test step ignores
     * earlier traffic.
     */
    private List<String> received(String endpoint, int from) {
        List<JsonObject> all = backend.tracker.received();
        return all.subList(from, all.size()).stream().filter(r -> r.get("endpoint").getAsString().equals(endpoint))
                .map(r -> r.get("query").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void limitAdTrackingChangeIsStampedOnce() throws Exception {
        start("{}", EnumSet.allOf(PayloadType.class));
        AppLimitAdTrackingJob job = runner.add(new AppLimitAdTrackingJob(true));
        assertTrue(waitFor(() -> runner.isIdle(job), 5000));
        // The stamp is written both to the install state and to the preferences key checked next.
        long stamp = tracker.getInstallState().appLimitAdTrackingUpdatedTimeMillis;
        assertTrue(tracker.getInstallState().isAppLimitAdTracking());
        assertEquals(stamp, prefs().getLong("install.app_limit_ad_tracking_updated_time_millis", 0L));
        assertEquals(Boolean.TRUE, runner.context.dataPointManager.getDeviceBuilder().appLimitAdTracking);

        // Sleeping 5 ms ensures a second stamp would differ, so the equal stamp below shows an
        // unchanged value is not stamped again.
        Thread.sleep(5L);
        AppLimitAdTrackingJob same = runner.add(new AppLimitAdTrackingJob(true));
        assertTrue(waitFor(() -> runner.isIdle(same), 5000));
        assertEquals(stamp, tracker.getInstallState().appLimitAdTrackingUpdatedTimeMillis);
    }

    @Test
    public void customValueAndIdentifierAreSetAndCleared() throws Exception {
        start("{}", EnumSet.allOf(PayloadType.class));
        CustomValueJob set = runner.add(new CustomValueJob("plan", new JsonElement("gold")));
        CustomDeviceIdentifierJob id = runner.add(new CustomDeviceIdentifierJob("crm_id", new JsonElement("C-7")));
        assertTrue(waitFor(() -> runner.isIdle(set) && runner.isIdle(id), 5000));
        assertEquals("gold", tracker.getInstallState().getCustomValues().getString("plan", null));
        // Custom values are persisted as a JSON object; clearing the only key leaves "{}".
        assertEquals("{\"plan\":\"gold\"}", prefs().getString("install.custom_values", null));
        assertEquals("C-7", runner.context.dataPointManager.getDeviceBuilder().customDeviceIdentifiers.getString("crm_id", null));

        // A null value removes the key rather than storing a null.
        CustomValueJob clear = runner.add(new CustomValueJob("plan", null));
        assertTrue(waitFor(() -> runner.isIdle(clear), 5000));
        assertNull(tracker.getInstallState().getCustomValues().getString("plan", null));
        assertEquals("{}", prefs().getString("install.custom_values", null));
    }

    @Test
    public void identityLinkThenUpdateAreSentAfterTheirDelays() throws Exception {
        // A payload delay of 2 is asserted below as at least 2000 ms between the identity link
        // send and the update send.
        start("{\"payload_timing\":{\"delay\":2}}", EnumSet.allOf(PayloadType.class));
        int before = backend.tracker.received().size();
        tracker.getInstallState().setSentTime(System.currentTimeMillis());
        Uri link = PayloadType.IdentityLink.getUrl().buildUpon().appendQueryParameter("email", "ana@example.com").build();
        tracker.getIdentityLinkQueue().add(Payload.create(PayloadType.IdentityLink, tracker.startedAt, 1L, System.currentTimeMillis(), link));
        tracker.getUpdatesQueue().add(Payload.create(PayloadType.Update, tracker.startedAt, 1L, System.currentTimeMillis(), PayloadType.Update.getUrl()));

        Thread.sleep(500L);
        // After 500 ms the identity link is still unsent.
        assertTrue("scheduled send holds the identity link", received("identity_link", before).isEmpty());
        // The send time is stamped once the answer is back, after the stand-in has recorded the payload.
        assertTrue(waitFor(() -> received("update", before).size() == 1 && tracker.getUpdatesQueue().count() == 0, 10000));
        // The '@' in the query is percent-encoded as %40 on the way out.
        assertEquals(List.of("email=ana%40example.com"), received("identity_link", before));
        long identitySent = tracker.getIdentityLinkQueue().getLastSendTime();
        // Both last send times come from the queues, so the gap measures the configured 2-second
        // delay between the two sends.
        assertTrue("payload delay after the identity link", tracker.getUpdatesQueue().getLastSendTime() - identitySent >= 2000L);
        assertEquals(0, tracker.getUpdatesQueue().count());
    }

    @Test
    public void failedSendStaysQueuedAndRetriesAfterTheConfiguredWait() throws Exception {
        start("{\"networking\":{\"retry_waits\":[\"3\",\"9\"]}}", EnumSet.allOf(PayloadType.class));
        // Replacing "update" in the URL sends the payload to an endpoint the backend does not
        // serve, so the send fails.
        Uri missing = Uri.parse(PayloadType.Update.getUrl().toString().replace("update", "missing"));
        tracker.getUpdatesQueue().add(Payload.create(PayloadType.Update, tracker.startedAt, 1L, System.currentTimeMillis(), missing));
        // Called directly rather than through a job; with the argument 2 and waits of 3 and 9
        // seconds, the result is a retry after 9000 ms, and the payload stays queued.
        Pair<Boolean, JobResult> sent = PayloadSender.send(UpdatesQueueJob.logger, 2, runner.context, tracker.getUpdatesQueue());
        assertTrue(sent.first);
        assertEquals(JobResult.RETRY, sent.second.status);
        assertEquals(9000L, sent.second.delayMs);
        assertEquals(1, tracker.getUpdatesQueue().count());
    }

    @Test
    public void gatesDecideFromInstallConsentAndDelay() throws Exception {
        // Only Update payloads are allowed, so the context has no consent exemption until one is
        // built below.
        start("{\"payload_timing\":{\"delay\":2}}", EnumSet.of(PayloadType.Update));
        JobContext ctx = runner.context;
        FeatureGatedJob feature = new FeatureGatedJob(FeatureGatedJob.name, FeatureGatedJob.logger);
        // Blocked while no install sent time is stored; setting one lets the gate open with no
        // delay.
        assertEquals(Timing.BLOCKED, feature.shouldRun(ctx).delayMs);
        tracker.getInstallState().setSentTime(System.currentTimeMillis());
        assertEquals(0L, feature.shouldRun(ctx).delayMs);
        tracker.getInstallState().setSent(true);
        assertEquals("no consent once the install is sent", Timing.BLOCKED, feature.shouldRun(ctx).delayMs);
        // Same tracker, instance and runtime state, but with controls that carry CONSENT_EXEMPT,
        // which lifts the consent block seen once the install is sent.
        JobContext exempt = new JobContext(tracker, ctx.instance,
                new ControlState(EnumSet.of(PayloadType.CONSENT_EXEMPT), ctx.controls.getCallbacks()), ctx.runtimeState);
        assertEquals("consent exempt", 0L, feature.shouldRun(exempt).delayMs);

        ScheduledSendJob scheduled = new ScheduledSendJob(ScheduledSendJob.name, ScheduledSendJob.logger);
        // With the 2-second payload delay, the scheduled send waits somewhere in (0, 2000] ms.
        long wait = scheduled.shouldRun(ctx).delayMs;
        assertTrue(wait > 0L && wait <= 2000L);
        // skipDelay is changed while holding the sessionState monitor; setting it makes the
        // scheduled send due at once.
        synchronized (ctx.sessionState) {
            ctx.sessionState.skipDelay = true;
        }
        assertEquals(0L, scheduled.shouldRun(ctx).delayMs);

        synchronized (ctx.sessionState) {
            ctx.sessionState.skipDelay = false;
        }
        PayloadDelayJob delay = new PayloadDelayJob(PayloadDelayJob.name, PayloadDelayJob.logger);
        // With the identity link queue empty, the payload delay gate opens; one queued identity
        // link blocks it.
        assertEquals(0L, delay.shouldRun(ctx).delayMs);
        tracker.getIdentityLinkQueue().add(Payload.create(PayloadType.IdentityLink, 0L, 1L, 0L, Uri.EMPTY));
        assertEquals("identity links go first", Timing.BLOCKED, delay.shouldRun(ctx).delayMs);
    }
}
