/*
 * Adds, replaces or removes one named custom value in the tracker's install state and persists the
 * whole set under the install.custom_values preference key. runJob edits the JSON object from
 * getCustomValues. Then, under the install state's lock, it assigns that object to customValues
 * and writes it through the preference store. onOutput afterwards copies the stored set into the
 * install builder. A null value means removal, and unlike the device identifier job there is no
 * readiness check, so every run edits the values.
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
import app.storage.PreferenceStore;
import app.job.JobTimeout;
import app.threading.ThreadType;
import app.tracker.InstallState;
import app.trackerlog.TrackerLog;

import java.util.Arrays;

public final class CustomValueJob extends BaseQueueJob {

	public static final String jobName = JobNames.CUSTOM_VALUE;
	public static final ClassLoggerApi logger;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", jobName);
	}

	public final String valueName;
	public final JsonElementApi valueData;

	public CustomValueJob(@NonNull String valueName, @Nullable JsonElementApi valueData) {
		super(jobName, Arrays.asList(JobNames.PARENT), 2, ThreadType.Worker, logger);
		this.valueName = valueName;
		this.valueData = valueData;	/*nullable*/
	}

	@Override
	public @NonNull JobTimeout onStart(@NonNull final JobContext ctx) {
		return JobTimeout.none();
	}

	@Override
	public boolean isQueueEmpty(@NonNull JobContext ctx) {
		return false;
	}

	@Override
	public void reset(@NonNull final JobContext ctx) { }

	@Override
	public @NonNull JobResult runJob(@NonNull final JobContext ctx, final int workerId) {
		// Add or set custom value data in install
		JsonObjectApi data =
			ctx.tracker.getInstallState().getCustomValues();

		// For example, name "level" with a value sets that key; the same name with null removes
		// it, while other keys in the object stay as they were.
		if (valueData != null) {
			logger.debug("Set custom value with name " + valueName);
			((JsonObjectData) data).setJsonElement(valueName, valueData);
		} else {
			logger.debug("Cleared custom value with name " + valueName);
			((JsonObjectData) data).remove(valueName);
		}

		// Update install state
		final InstallState installState = ctx.tracker.getInstallState();
		// Holding the install state lock makes the field assignment and the preference write
		// happen together for other code that synchronizes on installState.
		synchronized (installState) {
			installState.customValues = data;
			((PreferenceStore) installState.store).setJsonObject(
				data,"install.custom_values");
		}

		return JobResult.complete();
	}

	@Override
	public void onOutput(@NonNull final JobContext ctx, @Nullable Object output,
		final boolean isFromCache, final boolean jobFinished)
	{
		// Uses the install builder, not the device builder, and reads the stored set so the
		// builder sees every custom value, not just the one this job changed.
		ctx.dataPointManager.getInstallBuilder().setCustomValues(
			ctx.tracker.getInstallState().getCustomValues()); // update latest custom values
	}
}
