package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.store.SharedPrefs;

import com.calvomex.example.HostAppExample;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.SdkReset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function0;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.backend.BackendStub;
import tracking.EventTracker;

/**
 * A just installed app starts with a key the backend refuses, so setup never completes and its
 * system events wait in the queue, where the test takes them out.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkReset.reset();
        BackendStub.shared();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = System.currentTimeMillis();
    }

    /**
     * The kinds of this app's system events queued within the seconds; those that tasks of earlier
     * tests in this JVM track are dropped.
     */
    private List<Integer> queuedWithin(double seconds) {
        List<Integer> kinds = new ArrayList<>();
        HostAppExample.runUntil(() -> {
            for (Function0<?> action : EventTracker.INSTANCE.drain()) {
                if (action instanceof InstallEventTask && ((InstallEventTask) action).context == app) {
                    kinds.add(((InstallEventTask) action).kind);
                } else {
                    EventTracker.INSTANCE.clear();
                }
            }
            return false;
        }, seconds);
        return kinds;
    }

    @Test
    public void installOnceAndLaunchAfterTheTriggerTimeWaitUntilTheQueueIsCleared() {
        new EventManager().initialize(app, "not-a-key");
        assertEquals(List.of(1), queuedWithin(4.5));
        assertTrue(SharedPrefs.getGenericKeyData("app_install_by_first_time_calvomex"));
        assertEquals(List.of(2), queuedWithin(1.3));

        // 15 s after the start the queue is cleared, so the start's last "App Launched" (7 s) is
        // taken again; a second start finds the install recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        HostAppExample.runUntil(() -> false, 2.2);
        new EventManager().initialize(app, "not-a-key");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of(2), queuedWithin(0.1));
    }
}
