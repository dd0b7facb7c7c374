/*
 * Gates a tracker job on an instant-app deeplink. For a regular app, or when instant apps are
 * disabled, it may run at once. Otherwise it waits for the init response, and then for either a
 * stored instant-app deeplink or the end of a wait window after launch. When it finishes as an
 * enabled instant app, it raises signal 8 on the controls.
 */
package app.deeplink;

import app.diagnostics.LogRegistry;
import app.instance.InstanceState;
import app.jobs.BaseTrackerJob;
import app.jobs.JobContext;
import app.jobs.JobNames;
import app.logging.Logs;
import app.skip.SkipState;
import app.store.Logger;
import app.time.TimeUtil;
import app.timing.Timing;
import app.tracker.Tracker;
import app.util.Shortcuts;

public final class ClickWindowJob extends BaseTrackerJob {
    public static final String trackerName = JobNames.CLICK_WINDOW;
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
    public final void onFinished(JobContext jobContext, boolean finished) {
        if (finished) {
            InstanceState instance = jobContext.instance;
            if (instance.isInstantApp() && instance.instantAppsEnabled) {
                jobContext.controls.signal(8);
            }
        }
    }

    @Override
    public final Timing getTimingResult(JobContext jobContext) {
        InstanceState instance = jobContext.instance;
        if (!instance.isInstantApp() || !instance.instantAppsEnabled) {
            return Timing.now();
        }
        Tracker tracker = jobContext.tracker;
        if (!tracker.getDeviceTracker().hasInitResponse()) {
            return Timing.blocked();
        }
        if (tracker.getInstallState().getInstantAppDeeplink() != null) {
            return Timing.now();
        }
        // Example: a launchTime of T and an installDeeplinkWait of 10 seconds give a deadline of T
        // + 10000 ms. At T + 4000 the job is told to wait 6000 ms, and after T + 10000 it runs
        // now.
        long wait = TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().instantApps.installDeeplinkWait);
        long deadline = instance.launchTime + wait;
        return System.currentTimeMillis() > deadline ? Timing.now() : Timing.after(deadline - System.currentTimeMillis());
    }

    public ClickWindowJob(String name, Logger logger) {
        super(name, logger);
    }
}
