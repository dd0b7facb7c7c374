package monitoring;

import android.os.Handler;
import android.os.Looper;

import files.CrashFiles;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import storage.ReportStore;

/**
 * Samples the main thread: each run posts a no-op to it, and counts the runs in a row in which the
 * previous one has not run yet. At five seconds without an answer a watchdog report is kept with the
 * main thread's stack, once per blocking.
 */
public final class Sampler {
    /** Samples in a row (one each 500 ms) in which the main thread has not answered. */
    public static volatile int state;
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private static final int BLOCKED_SAMPLES = 10;
    private static volatile boolean answered = true;
    public static final Runnable task = () -> {
        if (answered) {
            state = 0;
            answered = false;
            new Handler(Looper.getMainLooper()).post(() -> answered = true);
        } else if (++state == BLOCKED_SAMPLES) {
            Throwable mainStack = new Throwable("main thread blocked");
            mainStack.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
            CrashFiles.keep(ReportStore.WATCHDOG_REPORT_PREFIX, "Main thread not responding for 5 s", mainStack);
        }
    };

    private Sampler() {
    }
}
