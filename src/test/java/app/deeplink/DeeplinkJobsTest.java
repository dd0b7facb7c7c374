/*
 * Exercises the deeplink jobs under Robolectric against the shared backend stub. Each test resets
 * state, builds a fresh Tracker and a ControlState with every payload type enabled, and starts a
 * JobRunner that the test then feeds jobs into. A job reports its Deeplink through a callback that
 * sets an AtomicReference, and await idles the main looper until that reference is filled. Click
 * traffic is checked by slicing the stub's received requests from a count taken before the job
 * runs, so requests from earlier tests are ignored. The last test skips the runner and calls the
 * timing gates directly on the runner's context.
 */
package app.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import app.config.TrackerConfig;
import app.control.ControlState;
import app.jobs.JobContext;
import app.jobs.JobRunner;
import app.model.Deeplink;
import app.payload.Payload;
import app.payload.PayloadType;
import app.timing.Timing;
import app.tracker.Tracker;
import app.tracker.jobs.TrackerJobsTest;

import com.calvomex.insights.classes.SdkReset;
import com.google.gson.JsonObject;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import providers.ClientFactory;
import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkJobsTest {
    private Context app;
    private BackendStub backend;
    private Tracker tracker;
    private JobRunner runner;
    /**
     * Codes delivered through ControlState's onSignal callback, appended in arrival order.
     */
    private final List<Integer> signals = new java.util.ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        backend = BackendStub.shared();
        app = RuntimeEnvironment.getApplication();
        tracker = new Tracker(app, new TrackerConfig(), System.currentTimeMillis());
        // The callbacks record each signal code and do nothing with instant-app deeplinks.
        ControlState controls = new ControlState(EnumSet.allOf(PayloadType.class), new ControlState.Callbacks() {
            @Override
            public void onSignal(int code) {
                signals.add(code);
            }

            @Override
            public void onInstantAppDeeplink(InstantAppDeeplink deeplink) {
            }
        });
        controls.unwrapDomains.put("127.0.0.1", Boolean.TRUE);
        runner = JobRunner.start(app, tracker, controls);
    }

    @After
    public void tearDown() {
        // Stops the runner so its work does not carry over into the next test.
        runner.shutdown();
    }

    /** Idles the main looper, where listeners are told, until the reference is set. */
    private static Deeplink await(AtomicReference<Deeplink> result) throws InterruptedException {
        // Polls for at most 8 s, idling the looper and sleeping 20 ms per round. On timeout it
        // returns null, so a caller reading .destination then fails with a NullPointerException
        // rather than an assertion message.
        long end = System.currentTimeMillis() + 8000L;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20L);
        }
        return result.get();
    }

    /**
     * Returns the query strings of "click" requests the stub received from index from onward. from
     * must not exceed the current size, or subList throws.
     */
    private List<String> clicks(int from) {
        List<JsonObject> all = backend.tracker.received();
        return all.subList(from, all.size()).stream().filter(r -> r.get("endpoint").getAsString().equals("click"))
                .map(r -> r.get("query").getAsString()).collect(Collectors.toList());
    }

    @Test
    public void standardDeeplinkIsUnwrappedAnsweredAndItsClickSent() throws Exception {
        backend.tracker.addShortLink("spring", "https://shop.example/promo/spring");
        backend.tracker.addLink("https://shop.example/promo/spring", "example://offers/spring");
        // Request count taken before the job, so clicks(before) sees only this test's click.
        int before = backend.tracker.received().size();
        String wrapped = System.getProperty(ClientFactory.BASE_URL_PROPERTY) + "tracker/u/spring";
        AtomicReference<Deeplink> result = new AtomicReference<>();
        // The job gets a 5000 ms timeout and calls result::set with the Deeplink it produces.
        runner.add(new StandardDeeplinkJob(wrapped, 5000L, result::set));

        assertEquals("example://offers/spring", await(result).destination);
        // The click is sent asynchronously, so this waits up to 5 s for exactly one.
        assertTrue(TrackerJobsTest.waitFor(() -> clicks(before).size() == 1, 5000));
        String click = clicks(before).get(0);
        assertTrue(click, click.contains("device_id=" + tracker.getSessionTracker().getDeviceId()));
        // The link parameter carries the unwrapped URL, percent-encoded, not the wrapped one.
        assertTrue(click, click.contains("link=https%3A%2F%2Fshop.example%2Fpromo%2Fspring"));
        // Once sent, the click must also leave the tracker's clicks queue.
        assertTrue(TrackerJobsTest.waitFor(() -> tracker.getClicksQueue().count() == 0, 5000));
    }

    @Test
    public void unknownLinkGivesTheUnwrappedPathAndNoClick() throws Exception {
        int before = backend.tracker.received().size();
        AtomicReference<Deeplink> result = new AtomicReference<>();
        // This host is not in unwrapDomains, so the destination is the input string unchanged.
        runner.add(new StandardDeeplinkJob("https://other.example/x?kva_unwrap=false", 5000L, result::set));
        assertEquals("https://other.example/x?kva_unwrap=false", await(result).destination);
        // Gives a late click 300 ms to arrive before asserting that none was sent.
        Thread.sleep(300L);
        assertTrue(clicks(before).isEmpty());
    }

    @Test
    public void deferredDeeplinkComesFromTheInstallAttribution() throws Exception {
        backend.tracker.addLink("https://shop.example/promo/fall", "example://offers/fall");
        backend.tracker.setDeferredLink("https://shop.example/promo/fall");
        // Records an install send time of now before the deferred job runs. The test then expects
        // attribution to be marked retrieved.
        tracker.getInstallState().setSentTime(System.currentTimeMillis());
        AtomicReference<Deeplink> result = new AtomicReference<>();
        runner.add(new DeferredDeeplinkJob(5000L, result::set));
        assertEquals("example://offers/fall", await(result).destination);
        assertTrue(tracker.getInstallState().attribution.isRetrieved());
    }

    @Test
    public void deferredDeeplinkTimesOutWithAnEmptyDeeplink() throws Exception {
        // Saved so the finally block can restore it for later tests.
        String base = System.getProperty(ClientFactory.BASE_URL_PROPERTY);
        // The attribution request fails, so the job stays parked until its timeout (3 s minimum).
        System.setProperty(ClientFactory.BASE_URL_PROPERTY, "http://127.0.0.1:1/");
        try {
            tracker.getInstallState().setSentTime(System.currentTimeMillis());
            AtomicReference<Deeplink> result = new AtomicReference<>();
            // The 100 ms timeout is below the 3 s minimum, so the job waits at least 3000 ms,
            // measured from its startTime.
            DeferredDeeplinkJob job = runner.add(new DeferredDeeplinkJob(100L, result::set));
            // On timeout the job reports a Deeplink whose destination is the empty string.
            assertEquals("", await(result).destination);
            assertTrue(System.currentTimeMillis() - job.startTime >= 3000L);
        } finally {
            System.setProperty(ClientFactory.BASE_URL_PROPERTY, base);
        }
    }

    @Test
    public void clickGatesWaitForQueuedClicksAndTheTrackingWait() {
        JobContext ctx = runner.context;
        TimedPayloadJob timed = new TimedPayloadJob(TimedPayloadJob.trackerName, TimedPayloadJob.LOG);
        // With an empty clicks queue the gate is open, with a delay of 0.
        assertEquals(0L, timed.getTimingResult(ctx).delayMs);
        tracker.getClicksQueue().add(Payload.create(PayloadType.Click, 0L, 1L, 0L, Uri.EMPTY));
        // One queued click closes the gate with Timing.BLOCKED.
        assertEquals(Timing.BLOCKED, timed.getTimingResult(ctx).delayMs);
        // ready is set while holding runtimeState's monitor. Once it is true the gate opens again,
        // even though the click is still queued.
        synchronized (ctx.runtimeState) {
            ctx.runtimeState.ready = true;
        }
        assertEquals(0L, timed.getTimingResult(ctx).delayMs);
        assertEquals("outside instant apps the click window is open",
                0L, new ClickWindowJob(ClickWindowJob.trackerName, ClickWindowJob.LOG).getTimingResult(ctx).delayMs);
    }
}
