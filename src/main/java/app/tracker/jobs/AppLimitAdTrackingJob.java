/*
 * Records a new app-level limit-ad-tracking choice in the tracker's install state and device data,
 * but only when it differs from the stored value. The job is built with the choice and runs on a
 * worker thread under the parent job. In runJob it compares the two values; on a change it writes
 * the flag to the device builder and the install state, then stamps the change time both in memory
 * and in the preference store. onStart, reset and onOutput do nothing, and isQueueEmpty always
 * reports false, so all of the job's work happens in runJob.
 */
package app.tracker.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.BaseQueueJob;
import app.job.JobContext;
import app.job.JobNames;
import app.jobresult.JobResult;
import app.log.LoggerApi;
import app.logfactory.ClassLoggerFactory;
import app.logging.ClassLoggerApi;
import app.storage.PreferenceStore;
import app.job.JobTimeout;
import app.threading.ThreadType;
import app.tracker.InstallState;
import app.tracker.Tracker;
import app.trackerlog.TrackerLog;

import java.util.Arrays;

public final class AppLimitAdTrackingJob extends BaseQueueJob {

	public static final String jobName = JobNames.APP_LIMIT_AD_TRACKING;
	public static final ClassLoggerApi logger;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", jobName);
	}

	public final boolean limitAdTracking; // where true user has opted out of ad tracking / false user has not opted out of ad tracking

	public AppLimitAdTrackingJob(final boolean limitAdTrackingIn) {
		// Depends only on the parent job name, with priority 2 on the worker pool, the same
		// arguments the other single-value jobs here pass.
		super(jobName, Arrays.asList(JobNames.PARENT), 2, ThreadType.Worker, logger);
		limitAdTracking = limitAdTrackingIn;
	}

	@Override
	public @NonNull JobTimeout onStart(@NonNull final JobContext ctx) {
		return JobTimeout.none();
	}

	@Override
	public boolean isQueueEmpty(@NonNull final JobContext ctx) {
		return false;
	}

	@Override
	public void reset(@NonNull final JobContext ctx) {
	}

	@Override
	public @NonNull JobResult runJob(@NonNull final JobContext ctx, final int workerId) {
		final Tracker tracker = ctx.tracker;

		// Check for change between in app & install store values
		if (tracker.getInstallState().isAppLimitAdTracking() == limitAdTracking) {
			logger.debug("App Limit Ad Tracking value did not change, ignoring");
			return JobResult.complete();
		}

		// Change exists between in app / install store values
		ctx.dataPointManager.getDeviceBuilder().setAppLimitAdTracking(limitAdTracking);
		tracker.getInstallState().setAppLimitAdTracking(limitAdTracking);
		final InstallState installState = tracker.getInstallState();
		final long currentTimeMillis = System.currentTimeMillis();
		// Holding the installState lock keeps the in-memory timestamp and its persisted copy
		// written together, matching the synchronized reads of install state fields in the other
		// jobs.
		synchronized (installState) {
			installState.appLimitAdTrackingUpdatedTimeMillis = currentTimeMillis;
			((PreferenceStore) installState.store).setLong(
				currentTimeMillis, "install.app_limit_ad_tracking_updated_time_millis");
		}

		return JobResult.complete();
	}

	@Override
	public void onOutput(@NonNull final JobContext ctx, @Nullable Object output,
		final boolean isFromCache, final boolean jobFinished)
	{
	}

}
