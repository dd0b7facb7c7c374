package app.jobs;

import java.util.Arrays;
import java.util.List;

/** The names jobs are registered and depended on by. */
public final class JobNames {
    public static final String CLICK_WINDOW = "JobClickWindow";
    public static final String TIMED_PAYLOAD = "JobTimedPayload";
    public static final String DEFERRED_DEEPLINK = "JobDeferredDeeplink";
    public static final String STANDARD_DEEPLINK = "JobStandardDeeplink";
    /** Reached once the tracker has started (the runner marks it). */
    public static final String STARTED = "TrackerStarted";
    /** The deferred deeplink waits for the feature gate (install started, consent). */
    public static final String DEFERRED_DEPENDENCY = app.job.JobNames.FEATURE_GATED;
    public static final String DEEPLINK_DEPENDENCY = STARTED;

    public static final List<String> ALL_JOBS = Arrays.asList(CLICK_WINDOW, TIMED_PAYLOAD, DEFERRED_DEEPLINK,
            STANDARD_DEEPLINK, app.job.JobNames.FEATURE_GATED, app.job.JobNames.PAYLOAD_DELAY,
            app.job.JobNames.SCHEDULED_SEND, app.job.JobNames.APP_LIMIT_AD_TRACKING,
            app.job.JobNames.CUSTOM_DEVICE_IDENTIFIER, app.job.JobNames.CUSTOM_VALUE);

    private JobNames() {
    }
}
