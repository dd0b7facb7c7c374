package handler;

import files.CrashFiles;

import storage.ReportStore;

/**
 * The process's uncaught-exception handler while crash reporting is on: keeps a crash report, then
 * hands the exception to the handler that was in place before.
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final Object lock = new Object();
    public static CrashHandler installedHandler;

    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        CrashFiles.keep(ReportStore.CRASH_REPORT_PREFIX, throwable.toString(), throwable);
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
