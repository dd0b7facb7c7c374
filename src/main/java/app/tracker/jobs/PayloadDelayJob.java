/*
 * Decides when the payload delay job runs. It holds the job back while identity link payloads are
 * pending, and until the configured delay has passed since the last identity link send. A
 * skipDelay flag in the session state, read under its lock, overrides every other check.
 */
package app.tracker.jobs;

import androidx.annotation.NonNull;

import app.job.BaseTrackerJob;
import app.job.JobContext;
import app.job.JobNames;
import app.jobrun.RunDecision;
import app.jobstart.StartResult;
import app.log.LoggerApi;
import app.logfactory.ClassLoggerFactory;
import app.logging.ClassLoggerApi;
import app.session.SessionState;
import app.trackerlog.TrackerLog;
import app.util.TimeUtil;

public final class PayloadDelayJob extends BaseTrackerJob {

	public static final String name = JobNames.PAYLOAD_DELAY;
	public static final ClassLoggerApi logger;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", name);
	}

	public PayloadDelayJob(@NonNull String jobName, @NonNull ClassLoggerApi log) {
		super(jobName, log);
	}

	@Override
	public @NonNull StartResult startResult(@NonNull final JobContext ctx) {
		return StartResult.create();
	}

	@Override
	public @NonNull RunDecision shouldRun(@NonNull final JobContext ctx) {
		// Run right away when the delay is skipped
		final SessionState sessionState = ctx.sessionState;
		final boolean skipDelay;
		synchronized (sessionState) {
			skipDelay = sessionState.skipDelay;
		}
		if (skipDelay) {
			return RunDecision.runNow();
		}

		// Identity Link queue is not empty, don't run
		if (ctx.tracker.getIdentityLinkQueue().getQueueSize() > 0)
		{
			return RunDecision.doNotRun();
		}

		// Time left has elapsed?
		final long ready = ctx.tracker.getIdentityLinkQueue().getLastSendTime() +
			TimeUtil.toMillis(ctx.tracker.getDeviceTracker().getResponse().payloadTiming.delay);
		// Example: a last send at 10,000 ms and a delay of 5,000 ms after TimeUtil.toMillis give
		// ready 15,000; at 12,000 ms the job is scheduled 3,000 ms later, and after 15,000 ms it
		// runs now.
		if (System.currentTimeMillis() > ready)
		{
			return RunDecision.runNow();
		}

		// Give a delayed run
		final long delta = ready - System.currentTimeMillis();
		return RunDecision.runAfterDelay(delta);
	}
}
