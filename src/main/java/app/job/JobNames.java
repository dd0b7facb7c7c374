package app.job;

/** The tracker jobs' names. */
public final class JobNames {
    /** What the one-shot tracker jobs wait for: the tracker's start. */
    public static final String PARENT = app.jobs.JobNames.STARTED;
    public static final String APP_LIMIT_AD_TRACKING = "JobAppLimitAdTracking";
    public static final String CUSTOM_DEVICE_IDENTIFIER = "JobCustomDeviceIdentifier";
    public static final String CUSTOM_VALUE = "JobCustomValue";
    public static final String FEATURE_GATED = "JobFeatureGated";
    public static final String PAYLOAD_DELAY = "JobPayloadDelay";
    public static final String SCHEDULED_SEND = "JobScheduledSend";

    private JobNames() {
    }
}
