/*
 * Decides when a timed payload job may run. It runs at once when the runtime state is ready and is
 * blocked while clicks are still queued. Otherwise it runs only after trackingWait seconds have
 * passed since the clicks queue last sent.
 */
package app.deeplink;

import app.diagnostics.LogRegistry;
import app.jobs.BaseTrackerJob;
import app.jobs.JobContext;
import app.jobs.JobNames;
import app.logging.Logs;
import app.skip.SkipState;
import app.state.RuntimeState;
import app.store.Logger;
import app.time.TimeUtil;
import app.timing.Timing;
import app.tracker.Tracker;
import app.util.Shortcuts;

public final class TimedPayloadJob extends BaseTrackerJob {
    public static final String trackerName = JobNames.TIMED_PAYLOAD;
    public static final Logger LOG;

    static {
        LogRegistry registry = Logs.getRegistry();
        LOG = Shortcuts.createLogger(registry, registry, "Tracker", trackerName);
    }

    @Override
    public final SkipState prepareSkip(JobContext jobContext) {
        return SkipState.none();
    }

    @Override
    public final Timing getTimingResult(JobContext jobContext) {
        RuntimeState runtimeState = jobContext.runtimeState;
        boolean ready;
        synchronized (runtimeState) {
            // Read under the RuntimeState monitor.
            ready = runtimeState.ready;
        }
        if (ready) {
            return Timing.now();
        }
        Tracker tracker = jobContext.tracker;
        if (tracker.getClicksQueue().count() > 0) {
            return Timing.blocked();
        }
        // Example: a last send at T and a trackingWait of 5 give T + 5000. At T + 2000 the job
        // waits 3000 ms, and after T + 5000 it runs now.
        long nextTime = tracker.getClicksQueue().getLastSendTime() + TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().networking.trackingWait);
        return System.currentTimeMillis() > nextTime ? Timing.now() : Timing.after(nextTime - System.currentTimeMillis());
    }

    public TimedPayloadJob(String name, Logger logger) {
        super(name, logger);
    }
}
