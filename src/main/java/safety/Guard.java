package safety;

import android.util.Log;

import files.CrashFiles;

import java.util.HashSet;
import java.util.Set;

import net.Constants;

import storage.ReportStore;

/**
 * The crash shield: while it is on, a failure in one of the SDK's own classes is kept as a crash
 * report and that class is left alone from then on, instead of taking the app down.
 */
public final class Guard {
    public static boolean enabled;
    private static final Set<Class<?>> failed = new HashSet<>();

    private Guard() {
    }

    /** Whether the class has failed under the shield and is skipped since. */
    public static synchronized boolean hasFailed(Class<?> type) {
        return failed.contains(type);
    }

    public static synchronized void report(Throwable throwable, Class<?> type) {
        if (!enabled) {
            Log.w(Constants.TAG, type.getSimpleName() + " failed", throwable);
            return;
        }
        failed.add(type);
        CrashFiles.keep(ReportStore.CRASH_REPORT_PREFIX, throwable.toString(), throwable);
    }
}
