/*
 * Runs CrashReporter in several modes against a shared backend stub and checks both the report
 * files kept in the app's cache and the reports the stub receives. setUp resets the SDK and gives
 * it the application context, without which ReportStore has no report folder. Since the stub is
 * shared, tests note how many reports it already holds and look only at later ones, and uploads
 * finish on the network executor, so results are awaited by polling.
 */
package app.crash.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import app.store.SharedPrefs;

import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.SdkReset;
import com.google.firebase.abt.component.AbtComponent;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Qualified;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import monitoring.Sampler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import payload.Payload;

import storage.ReportStore;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashReporterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        backend = BackendStub.shared();
        CalvomexContext.INSTANCE.setContext(app);
    }

    /**
     * Report files in the cache folder whose names begin with the prefix; setUp must have set the
     * context, or the folder is null.
     */
    private File[] kept(String prefix) {
        return ReportStore.getReportDir().listFiles((dir, name) -> name.startsWith(prefix));
    }

    /**
     * Polls every 50 ms, up to 100 times, for a matching report at or after index from; earlier
     * reports belong to other uploads.
     */
    private JsonObject awaitReport(int from, Predicate<JsonObject> match) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            List<JsonObject> reports = backend.crashEndpoints.reports();
            for (JsonObject report : reports.subList(from, reports.size())) {
                if (match.test(report)) {
                    return report;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no such report reached the stand-in");
    }

    @Test
    public void mode7KeepsAWorkerThreadsCrashRunsThePreviousHandlerAndUploadsTheReport() throws Exception {
        List<Throwable> seenBefore = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // The recording handler stands for the app's own handler, which the test expects mode 7 to
        // pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> seenBefore.add(e));
        handler.CrashHandler.installedHandler = null;
        try {
            new CrashReporter(7).setEnabled(true);
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            // An uncaught exception on a plain thread goes to the default handler, which is now
            // the one mode 7 installed.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("worker crash 7");
            });
            worker.start();
            worker.join();
            assertEquals("worker crash 7", seenBefore.get(0).getMessage());
            assertEquals(1, kept(ReportStore.CRASH_REPORT_PREFIX).length);

            // An upload that fails leaves the report kept for the next start.
            System.setProperty(BackendStub.BASE_URL_PROPERTY, "http://127.0.0.1:1/sdk-management/api/");
            // Port 1 on loopback refuses the connection, so this start's upload of the kept report
            // is not delivered and ReportCallback deletes nothing.
            new CrashReporter(7).setEnabled(true);
            CountDownLatch tried = new CountDownLatch(1);
            // A marker task queued on the network executor is awaited for up to 20 s before the
            // stub's URL is put back.
            net.Network.getExecutor().execute(tried::countDown);
            assertTrue(tried.await(20, TimeUnit.SECONDS));
            System.setProperty(BackendStub.BASE_URL_PROPERTY, backend.baseUrl());
            assertEquals(1, kept(ReportStore.CRASH_REPORT_PREFIX).length);

            // The next start uploads the kept report, installs no second handler, and the delivered file goes.
            int from = backend.crashEndpoints.reports().size();
            new CrashReporter(7).setEnabled(true);
            // The same handler object is still installed, so the third start added no handler.
            assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());
            // Mode 7 sends the kept crash under crash_shield, its text including the worker's
            // message.
            JsonObject report = awaitReport(from, r -> r.has("crash_shield"));
            assertTrue(report.get("crash_shield").getAsString().contains("worker crash 7"));
            // ReportCallback deletes the file only after the stub answers 200, so the deletion is
            // polled for up to 2.5 s.
            for (int i = 0; i < 50 && kept(ReportStore.CRASH_REPORT_PREFIX).length > 0; i++) {
                Thread.sleep(50);
            }
            assertEquals(0, kept(ReportStore.CRASH_REPORT_PREFIX).length);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            handler.CrashHandler.installedHandler = null;
            System.setProperty(BackendStub.BASE_URL_PROPERTY, backend.baseUrl());
        }
    }

    @Test
    public void mode8UploadsCompleteErrorReportsNewestFirstAndKeepsNoneWhenOptedOut() throws Exception {
        File dir = ReportStore.getReportDir();
        // Files named by FileFilter's pattern, prefix, digits, .json, are candidates; other_4.json
        // is not, and error_report_3 has no error message.
        Files.write(new File(dir, "error_report_1.json").toPath(), "{\"timestamp\":1000,\"error_message\":\"older\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "error_report_2.json").toPath(), "{\"timestamp\":2000,\"error_message\":\"newer\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "error_report_3.json").toPath(), "{\"timestamp\":500}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "other_4.json").toPath(), "{\"timestamp\":3000,\"error_message\":\"not a report\"}".getBytes(StandardCharsets.UTF_8));

        SharedPrefs.init(app);
        // With the opt-out flag set, no upload may reach the stub in the 300 ms waited below.
        SharedPrefs.saveGenericBoolean(config.Settings.OPTED_OUT_KEY, true);
        int from = backend.crashEndpoints.reports().size();
        new CrashReporter(8).setEnabled(true);
        Thread.sleep(300);
        assertEquals(from, backend.crashEndpoints.reports().size());

        SharedPrefs.saveGenericBoolean(config.Settings.OPTED_OUT_KEY, false);
        new CrashReporter(8).setEnabled(true);
        // Only the two complete reports arrive, newest timestamp first; the third, without an
        // error message, is left out.
        JsonObject report = awaitReport(from, r -> r.has("error_reports"));
        // ReportStore.upload puts the array's text under the key, and each element is a
        // ReportEntry's JSON text, so the value is a string holding an array of strings, escaped
        // twice.
        assertEquals("[\"{\\\"timestamp\\\":2000,\\\"error_message\\\":\\\"newer\\\"}\",\"{\\\"timestamp\\\":1000,\\\"error_message\\\":\\\"older\\\"}\"]",
                report.get("error_reports").getAsString());
    }

    @Test
    public void watchdogNoticesABlockedMainThreadOnce() throws Exception {
        new CrashReporter(0).setEnabled(true);
        // Robolectric's main thread is this one: while it sleeps, nothing posted to it runs.
        Thread.sleep(5000);
        // Waits up to 5 s more for the first watchdog file to appear.
        for (int i = 0; i < 50 && kept(ReportStore.WATCHDOG_REPORT_PREFIX).length == 0; i++) {
            Thread.sleep(100);
        }
        // An extra second gives a second report time to appear if the watchdog fired again.
        Thread.sleep(1000);
        assertTrue(Sampler.state >= 10);
        File[] reports = kept(ReportStore.WATCHDOG_REPORT_PREFIX);
        assertEquals(1, reports.length);
        // The report carries the blocked main thread's stack, which is inside this test method.
        assertTrue(new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8).contains("CrashReporterTest.watchdog"));
    }

    @Test
    public void decodeBitmapDecodesAPngAndRejectsGarbage() throws Exception {
        Bitmap source = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // A 3 by 2 bitmap filled with opaque green, compressed to PNG, is the valid input.
        source.eraseColor(0xFF00FF00);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();

        Bitmap decoded = CrashReporter.decodeBitmap(bytes.length, bytes);
        assertEquals(3, decoded.getWidth());
        assertEquals(0xFF00FF00, decoded.getPixel(1, 1));
        // Eight bytes of text with a stated length of 4 fail to decode, and the message gives both
        // lengths.
        DecodeException garbage = assertThrows(DecodeException.class, () -> CrashReporter.decodeBitmap(4, "garbage!".getBytes(StandardCharsets.UTF_8)));
        assertTrue(garbage.getMessage().contains("(data.length = 8, input length = 4)"));

        List<BitmapTarget> returned = new ArrayList<>();
        // The Recycler here records what it takes back, so release must hand over this very
        // target.
        BitmapTarget target = new BitmapTarget(returned::add);
        target.bitmap = decoded;
        target.release();
        assertSame(target, returned.get(0));
    }

    @Test
    public void createBuildsTheAbTestingComponentAndApplyEncodesThePayload() {
        // The container gives the application for an unqualified Context, null for any other
        // provider, an empty set for sets, and refuses deferred lookups.
        ComponentContainer container = new ComponentContainer() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> Provider<T> getProvider(Qualified<T> type) {
                return () -> type.equals(Qualified.unqualified(Context.class)) ? (T) app : null;
            }

            @Override
            public <T> Deferred<T> getDeferred(Qualified<T> type) {
                throw new UnsupportedOperationException();
            }

            @Override
            public <T> Provider<Set<T>> setOfProvider(Qualified<T> type) {
                return Collections::emptySet;
            }
        };
        // Mode 7's create builds the A/B testing component from that container.
        assertTrue(new CrashReporter(7).create(container) instanceof AbtComponent);
        // apply maps the payload's bytes to their encoded text.
        assertEquals("AQID", new CrashReporter(7).apply(new Payload(new byte[] {1, 2, 3})));
    }
}
