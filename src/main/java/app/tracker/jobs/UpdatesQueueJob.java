/*
 * Drains the tracker's updates payload queue through PayloadSender, the same way the identity link
 * queue job handles its queue. Registration as a queue listener happens in onStart, so a notice of
 * 1 can request a run only after the job has started. The run count passed to each send resets to
 * 1 and grows only when the send returns true in its first element.
 */
package app.tracker.jobs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.job.BaseQueueJob;
import app.job.JobContext;
import app.jobresult.JobResult;
import app.log.LoggerApi;
import app.logfactory.ClassLoggerFactory;
import app.logging.ClassLoggerApi;
import app.payload.PayloadQueue;
import app.payload.PayloadQueueListener;
import app.payloadsend.PayloadSender;
import app.job.JobTimeout;
import app.threading.ThreadType;
import app.trackerlog.TrackerLog;

import android.util.Pair;

import java.util.List;

public final class UpdatesQueueJob extends BaseQueueJob implements PayloadQueueListener {

	public static final String queueName = "JobPayloadQueueUpdates";
	public static final ClassLoggerApi logger;
	/**
	 * Zero until reset first runs; read and advanced only in runJob.
	 */
	public int runCount;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", queueName);
	}

	public UpdatesQueueJob(@NonNull String queueName, @NonNull List<String> parentNames, int priority,
		@NonNull ThreadType threadpool, @NonNull ClassLoggerApi log)
	{
		super(queueName, parentNames, priority, threadpool, log);
	}

	@Override
	public void onStateChanged(int priorityNotice) {
		// Only notice 1 leads to requestRun; other values return without effect.
		if (priorityNotice != 1) {
			return;
		}
		requestRun();
	}

	@Override
	public @NonNull JobTimeout onStart(@NonNull final JobContext ctx) {
		// Register order change
		ctx.tracker.getUpdatesQueue().addListener(this);

		return JobTimeout.none();
	}

	@Override
	public boolean isQueueEmpty(@NonNull final JobContext ctx) {
		// Reports empty only when the updates queue size is exactly 0.
		return ctx.tracker.getUpdatesQueue().getQueueSize() == 0;
	}

	@Override
	public void reset(@NonNull final JobContext ctx) {
		runCount = 1;
	}

	@Override
	public @NonNull JobResult runJob(@NonNull final JobContext ctx, final int workerId) {
		final int r = runCount;
		final PayloadQueue queue = ctx.tracker.getUpdatesQueue();
		final Pair<Boolean, JobResult> res = PayloadSender.send(logger, r, ctx, queue);

		// Example: counts go 1, 2, 3 across three sends that each return true; a false result
		// returns its JobResult without advancing the count.
		if (res.first) {
			runCount++;
		}

		return res.second;
	}

	@Override
	public void onOutput(@NonNull final JobContext ctx, @Nullable Object output,
		final boolean isFromCache, final boolean jobFinished)
	{
	}
}
