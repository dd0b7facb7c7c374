/*
 * Adds, replaces or removes one named custom device identifier in the tracker's install state,
 * then pushes the full identifier set into the device builder. The name and an optional JSON value
 * are fixed at construction. runJob edits the JSON object returned by getCustomDeviceIdentifiers
 * and stores it back with setCustomDeviceIdentifiers. onOutput then reads the stored set again for
 * the device builder. When tracker.isTrackingReady() returns true, runJob completes without
 * touching the identifiers.
 */
package app.tracker.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.BaseQueueJob;
import app.job.JobContext;
import app.job.JobNames;
import app.jobresult.JobResult;
import app.json.JsonElementApi;
import app.json.JsonObjectApi;
import app.json.JsonObjectData;
import app.log.LoggerApi;
import app.logfactory.ClassLoggerFactory;
import app.logging.ClassLoggerApi;
import app.job.JobTimeout;
import app.threading.ThreadType;
import app.tracker.Tracker;
import app.trackerlog.TrackerLog;

import java.util.Arrays;

public final class CustomDeviceIdentifierJob extends BaseQueueJob {

	public static final String jobName = JobNames.CUSTOM_DEVICE_IDENTIFIER;
	public static final ClassLoggerApi logger;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", jobName);
	}

	public final String identifierName;
	/**
	 * Null means the identifier named identifierName is removed rather than set.
	 */
	public final JsonElementApi identifierValue;

	public CustomDeviceIdentifierJob(@NonNull String identifierName, @Nullable JsonElementApi identifierValue) {
		super(jobName, Arrays.asList(JobNames.PARENT), 2, ThreadType.Worker, logger);
		this.identifierName = identifierName;
		this.identifierValue = identifierValue;	/*nullable*/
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
	public void reset(@NonNull final JobContext ctx) { }

	@Override
	public @NonNull JobResult runJob(@NonNull final JobContext ctx, final int workerId) {
		final Tracker tracker = ctx.tracker;

		if (tracker.isTrackingReady()) {
			logger.debug("Consent restricted, ignoring");
			return JobResult.complete();
		}

		// Add or set custom device identifier data in install
		JsonObjectApi data =
			tracker.getInstallState().getCustomDeviceIdentifiers();

		// For example, name "x" with a value sets that entry under "x"; name "x" with null removes
		// the "x" entry, and other names in the object are left alone.
		if(this.identifierValue != null)
		{
			logger.debug("Set custom device identifier with name " + this.identifierName);
			((JsonObjectData) data).setJsonElement(this.identifierName, this.identifierValue);
		} else {
			logger.debug("Cleared custom device identifier with name " + this.identifierName);
			((JsonObjectData) data).remove(this.identifierName);
		}

		// Update install state
		tracker.getInstallState().setCustomDeviceIdentifiers(data);

		return JobResult.complete();
	}

	@Override
	public void onOutput(@NonNull final JobContext ctx, @Nullable Object output,
		final boolean isFromCache, final boolean jobFinished)
	{
		// Reads back from install state rather than using output, so the builder gets the whole
		// current set, including identifiers stored by earlier runs.
		ctx.dataPointManager.getDeviceBuilder().setCustomDeviceIdentifiers(
			ctx.tracker.getInstallState().getCustomDeviceIdentifiers()); // update latest custom identifiers
	}
}
