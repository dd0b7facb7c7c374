/*
 * Resolves a deferred deeplink for the first launch of an install and hands it to the listener.
 * process walks a fixed order of gates, then tries the prefetch in the init response, then the
 * install attribution. When the attribution is not yet retrieved, it requests it and parks the
 * job, and onAttributionReceived resumes it. Each completed result is a Pair of a Deeplink and a
 * reason text, which onSuccess logs and posts to the dispatcher, while getTimeout bounds the whole
 * wait.
 */
package app.deeplink;

import app.attribution.Attribution;
import app.attribution.AttributionListener;
import app.callback.AttributionCallback;
import app.diagnostics.LogRegistry;
import app.init.Prefetch;
import app.install.InstallController;
import app.instance.InstanceState;
import app.jobs.JobTimeout;
import app.jobs.BaseQueueJob;
import app.jobs.JobContext;
import app.jobs.JobNames;
import app.json.JsonMap;
import app.listener.DeeplinkCallback;
import app.logging.Logs;
import app.model.Deeplink;
import app.payload.PayloadType;
import app.register.RegisterApiTask;
import app.result.JobResult;
import app.result.JobStatus;
import app.runnables.ListenerTask;
import app.store.Logger;
import app.threads.ThreadType;
import app.time.TimeUtil;
import app.tracker.InstallState;
import app.tracker.Tracker;
import app.util.Shortcuts;

import android.util.Pair;

import java.util.Arrays;

public final class DeferredDeeplinkJob extends BaseQueueJob implements AttributionListener {
    public static final String NAME = JobNames.DEFERRED_DEEPLINK;
    public static final Logger LOG;
    /**
     * Requested timeout in milliseconds; getTimeout clamps it between the minimum and maximum
     * given in the init response.
     */
    public final long timeoutMillis;
    public final DeeplinkCallback callback;

    static {
        LogRegistry registry = Logs.getRegistry();
        LOG = Shortcuts.createLogger(registry, registry, "Tracker", NAME);
    }

    /**
     * A null result yields an empty Deeplink and an empty reason. timedOut replaces the reason
     * with a timeout message whatever the result was.
     */
    @Override
    public final void onSuccess(JobContext jobContext, Object result, boolean finished, boolean timedOut) {
        Pair pair = (Pair) result;
        Deeplink deeplink;
        String message = "";
        if (pair != null) {
            deeplink = (Deeplink) pair.first;
        } else {
            deeplink = new Deeplink();
        }
        if (pair != null) {
            message = (String) pair.second;
        }
        if (timedOut) {
            LOG.debug("Deeplink process timed out, aborting");
            message = "unavailable because the process request timed out";
        }
        double duration = TimeUtil.millisToSeconds(this.startTime);
        double elapsed = TimeUtil.millisToSeconds(jobContext.instance.launchTime);
        // An empty destination is logged as the original destination, and anything else as an
        // enhanced one.
        boolean equals = "".equals(deeplink.destination);
        StringBuilder sb = new StringBuilder("Completed processing a deferred deeplink at ");
        sb.append(elapsed);
        sb.append(" seconds with a duration of ");
        sb.append(duration);
        sb.append(" seconds");
        Logs.log(sb.toString(), LOG);
        StringBuilder sb2 = new StringBuilder("Deeplink result was ");
        sb2.append(equals ? "the original" : "an enhanced");
        sb2.append(" destination");
        Logs.log(sb2.toString(), LOG);
        Logs.log("Deeplink result was " + message, LOG);
        LOG.debug("Process deeplink completed, notifying listener");
        InstanceState instance = jobContext.instance;
        // Delivered under listener code 7 through the instance dispatcher; StandardDeeplinkJob
        // uses code 8 for the same step.
        instance.dispatcher.post(new ListenerTask(this, 7, deeplink));
    }

    @Override
    public final void reset(JobContext jobContext) {
    }

    public DeferredDeeplinkJob(long timeoutMillis, DeeplinkCallback callback) {
        // Runs only after the two named dependency jobs, on an IO thread.
        super(NAME, Arrays.asList(new String[]{JobNames.DEFERRED_DEPENDENCY, JobNames.DEEPLINK_DEPENDENCY}), 2, ThreadType.IO, LOG);
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public final void onAttributionReceived(Attribution attribution) {
        // Once the job is no longer active, a late attribution is only logged.
        if (!isActive()) {
            LOG.debug("Already completed, ignoring install attribution response");
        } else {
            LOG.debug("Retrieved install attribution, resuming");
            // Moves the parked job back to RunningAsync with a RESUME result.
            setResult(new JobResult(JobResult.RESUME, -1L, null), JobStatus.RunningAsync);
        }
    }

    @Override
    public final JobResult process(JobContext jobContext, int attempt) {
        JobResult result;
        // The gates are checked in this order, and the first that fails completes the job with an
        // empty Deeplink and its reason: SDK disabled, smartlink payload not allowed, not the
        // first launch, deferred deeplinks disabled.
        if (jobContext.tracker.getDeviceTracker().getInitResponse().general.sdkDisabled) {
            LOG.debug("SDK disabled, aborting");
            return JobResult.complete(new Pair(new Deeplink(), "ignored because the sdk is disabled"));
        } else if (!jobContext.controls.isPayloadAllowed(PayloadType.Smartlink)) {
            LOG.debug("Payload disabled, aborting");
            return JobResult.complete(new Pair(new Deeplink(), "ignored because the feature is disabled"));
        } else if (!jobContext.tracker.getSessionTracker().isFirstLaunch()) {
            LOG.debug("Not the first launch, aborting");
            return JobResult.complete(new Pair(new Deeplink(), "ignored because it's not the first launch"));
        } else if (!jobContext.tracker.getDeviceTracker().getInitResponse().deeplinks.allowDeferred) {
            LOG.debug("Deferred disabled, aborting");
            return JobResult.complete(new Pair(new Deeplink(), "ignored because the deferred feature is disabled"));
        } else {
            Prefetch prefetch = jobContext.tracker.getDeviceTracker().getInitResponse().deeplinks.prefetch;
            // An available prefetched deeplink in the init response wins over the attribution
            // service and needs no further request.
            if (prefetch != null && prefetch.available) {
                LOG.debug("First launch, using init deeplink");
                return JobResult.complete(new Pair(Deeplink.from((JsonMap) prefetch.data, ""), "from the prefetch service"));
            }
            Tracker tracker = jobContext.tracker;
            InstallState installState = tracker.getInstallState();
            RegisterApiTask registerApiTask;
            // Read under the InstallState monitor, the same lock StandardDeeplinkJob holds when it
            // writes install state.
            synchronized (installState) {
                registerApiTask = installState.attribution;
            }
            if (!registerApiTask.isRetrieved()) {
                LOG.debug("First launch, requesting install attribution");
                // The callback is built around this job, which implements AttributionListener.
                AttributionCallback callback = new AttributionCallback(this);
                ((InstallController) getServices().installController).requestAttribution(callback);
                // Status 5 parks the job until onAttributionReceived resumes it, or until the
                // getTimeout timeout expires.
                return new JobResult(JobResult.WAIT_ASYNC, -1L, null);
            } else if (!registerApiTask.firstInstall) {
                // A retrieved attribution that is not a first install is treated as a reinstall
                // and yields an empty Deeplink.
                LOG.debug("First launch, reinstall, not using install attribution");
                return JobResult.complete(new Pair(new Deeplink(), "ignored because it's not the first install"));
            } else {
                LOG.debug("First launch, using install attribution");
                // The deferred_deeplink map of the attribution data becomes the result, with an
                // empty string as the second argument of Deeplink.from.
                result = JobResult.complete(new Pair(Deeplink.from(registerApiTask.data.getMap("deferred_deeplink", true), ""), "from the attribution service"));
            }
            return result;
        }
    }

    @Override
    public final JobTimeout getTimeout(JobContext jobContext) {
        Tracker tracker = jobContext.tracker;
        // Clamps the request to at least timeoutMinimum and then to at most timeoutMaximum, both
        // given in seconds. Example: with a minimum of 3 and a maximum of 30, a 10000 ms request
        // stays 10000, 60000 becomes 30000, and 1000 becomes 3000.
        long atLeastMinimum = Math.max(TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().deeplinks.timeoutMinimum), this.timeoutMillis);
        long timeoutMs = Math.min(TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().deeplinks.timeoutMaximum), atLeastMinimum);
        StringBuilder sb = new StringBuilder("Processing a deferred deeplink with a timeout of ");
        sb.append(timeoutMs / 1000.0d);
        sb.append(" seconds");
        Logs.log(sb.toString(), LOG);
        // Math.max keeps a negative value, such as one from a negative maximum, from reaching
        // JobTimeout.
        return new JobTimeout(Math.max(0L, timeoutMs));
    }

    @Override
    public final boolean hasNothingToDo(JobContext jobContext) {
        // Always reports that there is work to do.
        return false;
    }
}
