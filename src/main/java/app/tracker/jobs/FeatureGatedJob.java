/*
 * Decides whether the feature-gated tracker job may run, based on whether the device tracker is
 * enabled, how far the install has progressed, and consent. shouldRun checks in order: a disabled
 * tracker or an install that has not started stops the job. Once the install has been sent, it
 * runs only when consent is given or the controls carry a CONSENT_EXEMPT payload type. Before the
 * install is sent, it runs at once.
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
import app.payload.PayloadType;
import app.tracker.InstallState;
import app.trackerlog.TrackerLog;

public final class FeatureGatedJob extends BaseTrackerJob {

	public static final String name = JobNames.FEATURE_GATED;
	public static final ClassLoggerApi logger;

	static {
		final LoggerApi trackerLogger = TrackerLog.getLogger();
		logger = ClassLoggerFactory.build(trackerLogger, trackerLogger, "Tracker", name);
	}

	public FeatureGatedJob(@NonNull String jobName, @NonNull ClassLoggerApi log) {
		super(jobName, log);
	}

	@Override
	public @NonNull StartResult startResult(@NonNull final JobContext ctx) {
		return new StartResult(false);
	}

	@Override
	public @NonNull RunDecision shouldRun(@NonNull final JobContext ctx) {
		// Feature enabled?
		if (!ctx.tracker.getDeviceTracker().isEnabled()) {
			return RunDecision.doNotRun();
		}

		// If install not started, exit out
		if (!ctx.tracker.getInstallState().isInstallStarted()) {
			return RunDecision.doNotRun();
		}

		// Install sent, run if consent given or bypassed
		final InstallState installState = ctx.tracker.getInstallState();
		final boolean installSent;
		// installSent is read under the install state lock, the same lock the jobs here take when
		// they write install state fields.
		synchronized (installState) {
			installSent = installState.installSent;
		}
		if (installSent) {
			final boolean hasConsent = ctx.tracker.getDeviceTracker().getResponse().privacy.consentGiven;
			final boolean consentExempt = ctx.controls.getPayloadTypes().contains(PayloadType.CONSENT_EXEMPT);
			// Example: consent false with CONSENT_EXEMPT present gives runNow; consent false with
			// no exemption gives doNotRun.
			if (!hasConsent && !consentExempt) {
				// No consent and not bypassed
				return RunDecision.doNotRun();
			}
		}

		// Consent given, bypassed or install not sent, can run
		return RunDecision.runNow();
	}
}
