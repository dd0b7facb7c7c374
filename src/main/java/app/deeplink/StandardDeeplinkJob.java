/*
 * Resolves the deeplink URL given to the constructor. It first unwraps redirecting links by
 * following their location header, then asks the smartlink service about the final path, queues
 * the returned click URL, and posts the resulting Deeplink to the listener. For enabled instant
 * apps, the final path is also stored in install state and preferences. A disabled SDK or payload,
 * or a failed smartlink request, completes the job with the original or unwrapped URL as the
 * destination, and deactivation returns an inactive result.
 */
package app.deeplink;

import app.control.ControlState;
import app.diagnostics.LogRegistry;
import app.util.LogText;
import app.http.NetworkResponse;
import app.instance.InstanceState;
import app.jobs.JobTimeout;
import app.jobs.BaseQueueJob;
import app.jobs.JobContext;
import app.jobs.JobNames;
import app.json.JsonMap;
import app.listener.DeeplinkCallback;
import app.logging.Logs;
import app.model.Deeplink;
import app.network.NetworkClient;
import app.network.RequestHandler;
import app.payload.Payload;
import app.payload.PayloadType;
import app.prefs.Preferences;
import app.result.JobResult;
import app.runnables.ListenerTask;
import app.store.Logger;
import app.text.TextChecks;
import app.threads.ThreadType;
import app.time.TimeUtil;
import app.tracker.InstallState;
import app.tracker.Tracker;
import app.util.Shortcuts;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import app.util.Values;

import java.util.Arrays;
import java.util.Locale;

public final class StandardDeeplinkJob extends BaseQueueJob {
    public static final String NAME = JobNames.STANDARD_DEEPLINK;
    public static final Logger LOG;
    /**
     * Attempt count handed to Payload.send; reset sets it back to 1.
     */
    public int attempts = 1;
    public final String originalUrl;
    public final long timeoutMillis;
    public final DeeplinkCallback callback;

    static {
        LogRegistry registry = Logs.getRegistry();
        LOG = Shortcuts.createLogger(registry, registry, "Tracker", NAME);
    }

    /**
     * Does nothing unless the instance is an instant app with instant apps enabled.
     */
    public final void persistInstantAppDeeplink(JobContext jobContext, String path, String originalPath) {
        if (!jobContext.instance.isInstantApp() || !jobContext.instance.instantAppsEnabled) {
            return;
        }
        String installId = jobContext.tracker.getSessionTracker().getInstallId();
        InstanceState instance = jobContext.instance;
        // The token is the install id, falling back through Values.firstNonEmpty to instantAppId.
        // The guard above already proved the instant-app case, so appId is not reached here.
        String token = Values.asString(Values.firstNonEmpty(installId, instance.isInstantApp() && instance.instantAppsEnabled ? instance.instantAppId : instance.appId));
        // createdAt is stored divided by 1000, and a null token is stored as an empty string.
        InstantAppDeeplink instantAppDeeplink = new InstantAppDeeplink(this.createdAt / 1000L, token != null ? token : "", path, originalPath);
        Tracker tracker = jobContext.tracker;
        InstallState installState = tracker.getInstallState();
        // The field and the preference are written together under the InstallState monitor, the
        // lock DeferredDeeplinkJob also holds when it reads install state.
        synchronized (installState) {
            installState.instantAppDeeplink = instantAppDeeplink;
            ((Preferences) installState.storage).put(instantAppDeeplink.toJson(), "install.instant_app_deeplink");
        }
        jobContext.controls.getCallbacks().onInstantAppDeeplink(instantAppDeeplink);
        requestRun();
        LOG.debug("Persisted instant app deeplink");
    }

    /**
     * Queues a Click payload on the clicks queue, which QueuedClicksJob drains. Nothing is queued
     * when tracker.isTrackingReady() returns true or when the URL is empty.
     */
    public static void sendClick(JobContext jobContext, String clickUrl) {
        Logger logger = LOG;
        logger.debug("Queuing the click url");
        Tracker tracker = jobContext.tracker;
        if (tracker.isTrackingReady()) {
            logger.debug("Consent restricted, skipping");
        } else if (clickUrl.isEmpty()) {
            logger.debug("No click url, skipping");
        } else {
            // Fills {device_id} with the custom device id, or with the device id when the custom
            // one is empty, and fills {type} with a fixed type name.
            String replace = clickUrl.replace("{device_id}", Values.firstNonEmpty(tracker.getSessionTracker().getCustomDeviceId(), tracker.getSessionTracker().getDeviceId())).replace("{type}", "kochava_device_id");
            // When Values.toUri returns null, the payload still goes out carrying Uri.EMPTY.
            Uri uri = Uri.EMPTY;
            Uri parsed = Values.toUri(replace);
            if (parsed != null) {
                uri = parsed;
            }
            PayloadType payloadType = PayloadType.Click;
            long launchTime = jobContext.instance.launchTime;
            long startCount = tracker.getSessionTracker().getStartCount();
            long currentTimeMillis = System.currentTimeMillis();
            tracker.getClicksQueue().add(Payload.create(payloadType, launchTime, startCount, currentTimeMillis, uri));
        }
    }

    @Override
    public final JobResult process(JobContext jobContext, int attempt) {
        JobResult result;
        if (jobContext.tracker.getDeviceTracker().getInitResponse().general.sdkDisabled) {
            LOG.debug("SDK disabled, aborting");
            result = JobResult.complete(new Pair(Deeplink.from(null, this.originalUrl), "ignored because the sdk is disabled"));
        } else {
            if (jobContext.controls.isPayloadAllowed(PayloadType.Smartlink)) {
                String path = this.originalUrl;
                String originalPath = null;
                // Follows at most 5 hops. Each hop yields a Pair of whether it unwrapped and the
                // next path, and the first hop that does not unwrap ends the loop, so a chain A to
                // B to C ends with path C.
                for (int unwrapCount = 0; unwrapCount < 5; unwrapCount++) {
                    Pair pair;
                    if (TextChecks.isEmpty(path)) {
                        LOG.debug("Unwrap invalid path");
                        pair = new Pair(Boolean.FALSE, path);
                    } else {
                        Uri parse = Uri.parse(path);
                        // A kva_unwrap query value that converts to a Boolean decides the hop
                        // outright. Otherwise the lowercased host must be a key of
                        // controls.unwrapDomains, which is read under the controls lock.
                        Boolean override = Values.toBoolean(parse.getQueryParameter("kva_unwrap"));
                        boolean unwrap;
                        if (override != null) {
                            LOG.debug("Unwrap override ".concat(override.booleanValue() ? "enabled" : "disabled"));
                            unwrap = override;
                        } else {
                            String host = parse.getHost();
                            if (TextChecks.isEmpty(host)) {
                                LOG.debug("Unwrap unable to determine domain");
                                unwrap = false;
                            } else {
                                ControlState controls = jobContext.controls;
                                synchronized (controls) {
                                    unwrap = controls.unwrapDomains.containsKey(host.toLowerCase(Locale.US));
                                }
                                LOG.debug("Unwrap domain ".concat(unwrap ? "enabled" : "disabled"));
                            }
                        }
                        if (!unwrap) {
                            pair = new Pair(Boolean.FALSE, path);
                        } else {
                            Context context = jobContext.instance.context;
                            Uri parse2 = Uri.parse(path);
                            // Only the location header of a successful response is used as the
                            // next path. A failed request or an empty header keeps the current
                            // path and ends the loop.
                            NetworkClient networkClient = new NetworkClient(context, parse2, null);
                            networkClient.disable();
                            NetworkResponse request = networkClient.request(1, new RequestHandler(12));
                            LOG.trace(request.summary);
                            boolean success = request.success;
                            if (!success) {
                                LOG.debug("Unwrap network request failed");
                                LOG.info("Deeplink " + path + " unwrap did not succeed");
                                pair = new Pair(Boolean.FALSE, path);
                            } else {
                                if (!success) {
                                    throw new IllegalStateException("Headers not accessible on failure.");
                                }
                                String location = request.headers.getString("location", "");
                                if (TextChecks.isEmpty(location)) {
                                    LOG.debug("Unwrap unable to resolve path location from response");
                                    LOG.info("Deeplink " + path + " unwrap did not succeed");
                                    pair = new Pair(Boolean.FALSE, path);
                                } else {
                                    pair = new Pair(Boolean.TRUE, location);
                                }
                            }
                        }
                    }
                    // Checked after every hop, since each hop may have spent time on the network;
                    // a job that went inactive meanwhile returns without querying the service.
                    if (!isActive()) {
                        return JobResult.inactive();
                    }
                    if (!((Boolean) pair.first).booleanValue()) {
                        break;
                    }
                    LOG.info(LogText.concat("Deeplink ", path, " unwrapped successfully to ").append((String) pair.second).toString());
                    // original_path is always the constructor URL, not the previous hop, and it
                    // stays null when no hop unwrapped.
                    originalPath = this.originalUrl;
                    path = (String) pair.second;
                }
                // Runs even when nothing was unwrapped, with originalPath null; it returns early
                // outside enabled instant apps.
                persistInstantAppDeeplink(jobContext, path, originalPath);
                LOG.debug("Has path, querying deeplinks API");
                PayloadType payloadType = PayloadType.Smartlink;
                // Example: path C after unwrapping A adds path=C and original_path=A as query
                // parameters on the smartlink URL.
                Uri.Builder buildUpon = payloadType.getUrl().buildUpon();
                buildUpon.appendQueryParameter("path", path);
                if (originalPath != null) {
                    buildUpon.appendQueryParameter("original_path", originalPath);
                }
                Uri uri = buildUpon.build();
                // Sends with the job's attempt count and the retry waits from the init response.
                NetworkResponse response = Payload.create(payloadType, jobContext.instance.launchTime, jobContext.tracker.getSessionTracker().getStartCount(), System.currentTimeMillis(), uri).send(jobContext.instance.context, this.attempts, jobContext.tracker.getDeviceTracker().getInitResponse().networking.retryWaits());
                if (!isActive()) {
                    return JobResult.inactive();
                }
                boolean success = response.success;
                // A failed request completes with the current path as the destination instead of
                // retrying the job.
                if (!success) {
                    LOG.debug("Process deeplink network request failed or timed out, not retrying");
                    return JobResult.complete(new Pair(Deeplink.from(null, path), "unavailable because the network request failed"));
                }
                if (!success) {
                    throw new IllegalStateException("Data not accessible on failure.");
                }
                JsonMap data = response.data.asMap();
                String instantAppClickUrl = data.getMap("instant_app_app_link", true).getString("click_url", "");
                String appClickUrl = data.getMap("app_link", true).getString("click_url", "");
                // The instant-app click URL is used only for an enabled instant app and only when
                // it is non-empty. Otherwise the regular app_link click URL is queued, and
                // sendClick skips it if it is empty.
                if (jobContext.instance.isInstantApp() && jobContext.instance.instantAppsEnabled && !TextChecks.isEmpty(instantAppClickUrl)) {
                    sendClick(jobContext, instantAppClickUrl);
                } else {
                    sendClick(jobContext, appClickUrl);
                }
                // The deeplink map of the response becomes the result, with path as the second
                // argument of Deeplink.from.
                return JobResult.complete(new Pair(Deeplink.from(data.getMap("deeplink", true), path), "from the smartlink service"));
            }
            // Reached only when the smartlink payload is not allowed.
            LOG.debug("Payload disabled, aborting");
            result = JobResult.complete(new Pair(Deeplink.from(null, this.originalUrl), "ignored because the feature is disabled"));
        }
        return result;
    }

    @Override
    public final void onSuccess(JobContext jobContext, Object result, boolean finished, boolean timedOut) {
        // A null result falls back to a Deeplink built from the constructor URL and an empty
        // reason; timedOut then replaces the reason.
        Pair pair = (Pair) result;
        Deeplink deeplink;
        String message;
        String original = this.originalUrl;
        if (pair != null) {
            deeplink = (Deeplink) pair.first;
        } else {
            deeplink = Deeplink.from(null, original);
        }
        if (pair != null) {
            message = (String) pair.second;
        } else {
            message = "";
        }
        if (timedOut) {
            LOG.debug("Deeplink process timed out, aborting");
            message = "unavailable because the process request timed out";
        }
        double duration = TimeUtil.millisToSeconds(this.startTime);
        double elapsed = TimeUtil.millisToSeconds(jobContext.instance.launchTime);
        boolean isOriginal = false;
        // A destination equal to the constructor URL, or an empty one, is logged as the original,
        // and anything else as enhanced.
        if (original.equals(deeplink.destination) || deeplink.destination.isEmpty()) {
            isOriginal = true;
        }
        StringBuilder sb = new StringBuilder("Completed processing a standard deeplink at ");
        sb.append(elapsed);
        sb.append(" seconds with a duration of ");
        sb.append(duration);
        sb.append(" seconds");
        Logs.log(sb.toString(), LOG);
        StringBuilder sb2 = new StringBuilder("Deeplink result was ");
        sb2.append(isOriginal ? "the original" : "an enhanced");
        sb2.append(" destination");
        Logs.log(sb2.toString(), LOG);
        Logs.log("Deeplink result was " + message, LOG);
        LOG.debug("Process deeplink completed, notifying listener");
        InstanceState instance = jobContext.instance;
        // Delivered under listener code 8 through the instance dispatcher; DeferredDeeplinkJob
        // uses code 7.
        instance.dispatcher.post(new ListenerTask(this, 8, deeplink));
    }

    @Override
    public final void reset(JobContext jobContext) {
        this.attempts = 1;
    }

    public StandardDeeplinkJob(String originalUrl, long timeoutMillis, DeeplinkCallback callback) {
        // Depends only on the deeplink dependency job and runs on an IO thread.
        super(NAME, Arrays.asList(new String[]{JobNames.DEEPLINK_DEPENDENCY}), 2, ThreadType.IO, LOG);
        this.originalUrl = originalUrl;
        this.timeoutMillis = timeoutMillis;
        this.callback = callback;
    }

    @Override
    public final JobTimeout getTimeout(JobContext jobContext) {
        Tracker tracker = jobContext.tracker;
        // Uses the same clamp as DeferredDeeplinkJob: the request is raised to timeoutMinimum
        // seconds and then capped at timeoutMaximum seconds. For example, a minimum of 3 raises a
        // 1000 ms request to 3000.
        long atLeastMinimum = Math.max(TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().deeplinks.timeoutMinimum), this.timeoutMillis);
        long timeoutMs = Math.min(TimeUtil.secondsToMillis(tracker.getDeviceTracker().getInitResponse().deeplinks.timeoutMaximum), atLeastMinimum);
        StringBuilder sb = new StringBuilder("Processing a standard deeplink with a timeout of ");
        sb.append(timeoutMs / 1000.0d);
        sb.append(" seconds");
        Logs.log(sb.toString(), LOG);
        return new JobTimeout(Math.max(0L, timeoutMs));
    }

    @Override
    public final boolean hasNothingToDo(JobContext jobContext) {
        // Always reports that there is work to do.
        return false;
    }
}
