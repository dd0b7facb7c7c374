package app.jobs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.control.ControlState;
import app.deeplink.ClickWindowJob;
import app.deeplink.QueuedClicksJob;
import app.deeplink.TimedPayloadJob;
import app.install.InstallController;
import app.instance.InstanceState;
import app.state.RuntimeState;
import app.tracker.Tracker;
import app.tracker.jobs.FeatureGatedJob;
import app.tracker.jobs.IdentityLinksQueueJob;
import app.tracker.jobs.PayloadDelayJob;
import app.tracker.jobs.ScheduledSendJob;
import app.tracker.jobs.UpdatesQueueJob;

import app.result.JobResult;
import app.skip.SkipState;
import app.timing.Timing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Runs gates and work jobs that depend on each other by name. One scheduler thread checks, every
 * TICK_MS and whenever something changes, each job that is due: it runs once every dependency has
 * passed (a gate whose decision is "now", a name marked complete, or a work job that completed).
 * A gate that says "after" or "blocked" is asked again later. Work runs on one thread per thread
 * type. The jobs' own results decide what follows (see app.result.JobResult).
 */
public final class JobRunner {
    private static final long TICK_MS = 100L;

    public final app.job.JobContext context;
    /** Services the jobs reach through getServices(). */
    public volatile Object installController;

    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(JobRunner::daemon);
    private final Map<Enum<?>, ExecutorService> pools = new HashMap<>();
    private final Map<String, BaseTrackerJob> gates = new LinkedHashMap<>();
    private final List<BaseQueueJob> jobs = new ArrayList<>();
    private final Set<String> completed = new HashSet<>();

    private JobRunner(app.job.JobContext context) {
        this.context = context;
        scheduler.scheduleWithFixedDelay(this::pass, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Sets the tracker's jobs going for this launch: the five gates, and the identity-link, update
     * and click queue jobs, each waiting on its gates; STARTED is reached once the tracker has
     * started. The one-shot and deeplink jobs are added by the host with its input.
     */
    public static JobRunner start(Context context, Tracker tracker, ControlState controls) {
        InstanceState instance = new InstanceState(context, context.getPackageName(), context.getPackageName(),
                tracker.startedAt, false, false, new Handler(Looper.getMainLooper()));
        JobRunner runner = new JobRunner(new app.job.JobContext(tracker, instance, controls, new RuntimeState()));
        runner.installController = new InstallController(runner.context);
        runner.addGate(new FeatureGatedJob(FeatureGatedJob.name, FeatureGatedJob.logger));
        runner.addGate(new PayloadDelayJob(PayloadDelayJob.name, PayloadDelayJob.logger));
        runner.addGate(new ScheduledSendJob(ScheduledSendJob.name, ScheduledSendJob.logger));
        runner.addGate(new ClickWindowJob(ClickWindowJob.trackerName, ClickWindowJob.LOG));
        runner.addGate(new TimedPayloadJob(TimedPayloadJob.trackerName, TimedPayloadJob.LOG));
        runner.add(new IdentityLinksQueueJob(IdentityLinksQueueJob.queueName,
                Arrays.asList(app.job.JobNames.FEATURE_GATED, app.job.JobNames.SCHEDULED_SEND), 2, app.threading.ThreadType.Worker,
                IdentityLinksQueueJob.logger));
        runner.add(new UpdatesQueueJob(UpdatesQueueJob.queueName,
                Arrays.asList(app.job.JobNames.FEATURE_GATED, app.job.JobNames.PAYLOAD_DELAY, JobNames.TIMED_PAYLOAD), 2,
                app.threading.ThreadType.Worker, UpdatesQueueJob.logger));
        runner.add(new QueuedClicksJob(QueuedClicksJob.payloadQueueName, Arrays.asList(JobNames.CLICK_WINDOW), 2,
                app.threads.ThreadType.IO, QueuedClicksJob.LOG));
        runner.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                // A slow start is waited for again, without holding up the scheduler for longer than a wait.
                if (tracker.awaitStart(5000L)) {
                    runner.complete(JobNames.STARTED);
                } else if (!runner.scheduler.isShutdown()) {
                    runner.scheduler.execute(this);
                }
            }
        });
        return runner;
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "tracker-jobs");
        thread.setDaemon(true);
        return thread;
    }

    private synchronized void addGate(BaseTrackerJob gate) {
        gates.put(gate.name, gate);
        wake();
    }

    public synchronized <T extends BaseQueueJob> T add(T job) {
        job.runner = this;
        jobs.add(job);
        wake();
        return job;
    }

    /** Marks a name that jobs may depend on as reached. */
    private synchronized void complete(String name) {
        completed.add(name);
        wake();
    }

    /** True once the job has started and has neither a run going nor one asked for. */
    public synchronized boolean isIdle(BaseQueueJob job) {
        return job.started && !job.running && !job.requested;
    }

    /** Stops every thread of the runner. */
    public synchronized void shutdown() {
        scheduler.shutdownNow();
        for (ExecutorService pool : pools.values()) {
            pool.shutdownNow();
        }
    }

    synchronized void request(BaseQueueJob job) {
        job.requested = true;
        wake();
    }

    private void wake() {
        if (!scheduler.isShutdown()) {
            scheduler.execute(this::pass);
        }
    }

    private synchronized void pass() {
        for (BaseQueueJob job : new ArrayList<>(jobs)) {
            if (job.requested && !job.running && dependenciesPassed(job)) {
                try {
                    start(job);
                } catch (RuntimeException e) {
                    // A job that cannot start is dropped; the periodic pass must go on for the others.
                    Log.w("JobRunner", "Job " + job.name + " failed to start", e);
                    job.running = false;
                    job.active = false;
                }
            }
        }
    }

    private boolean dependenciesPassed(BaseQueueJob job) {
        for (String name : job.dependencies) {
            BaseTrackerJob gate = gates.get(name);
            if (gate == null ? !completed.contains(name) : !gatePasses(gate)) {
                return false;
            }
        }
        return true;
    }

    private boolean gatePasses(BaseTrackerJob gate) {
        try {
            SkipState skip = gate.prepareSkip(context);
            Timing timing = skip.skip ? Timing.now() : gate.getTimingResult(context);
            if (timing.delayMs != 0L) {
                return false;
            }
        } catch (RuntimeException e) {
            Log.w("JobRunner", "Gate " + gate.name + " failed", e);
            return false;
        }
        if (!gate.finished) {
            gate.finished = true;
            gate.onFinished(context, true);
        }
        return true;
    }

    private void start(BaseQueueJob job) {
        job.requested = false;
        if (!job.started) {
            job.started = true;
            job.active = true;
            job.startTime = System.currentTimeMillis();
            JobTimeout start = job.getTimeout(context);
            if (start.timeoutMs > 0L) {
                scheduler.schedule(() -> timeOut(job), start.timeoutMs, TimeUnit.MILLISECONDS);
            }
        }
        if (job.hasNothingToDo(context)) {
            return;
        }
        job.active = true;
        job.running = true;
        job.attempt = 0;
        job.reset(context);
        execute(job, 0L);
    }

    private void execute(BaseQueueJob job, long delayMs) {
        ExecutorService pool = pools.computeIfAbsent(job.threadType, type -> Executors.newSingleThreadExecutor(JobRunner::daemon));
        Runnable run = () -> {
            JobResult result;
            try {
                result = job.process(context, ++job.attempt);
            } catch (RuntimeException e) {
                Log.w("JobRunner", "Job " + job.name + " failed", e);
                result = JobResult.complete(null);
            }
            handle(job, result);
        };
        if (scheduler.isShutdown()) {
            return;
        }
        if (delayMs > 0L) {
            scheduler.schedule(() -> {
                synchronized (this) {
                    if (job.active && !pool.isShutdown()) {
                        pool.execute(run);
                    }
                }
            }, delayMs, TimeUnit.MILLISECONDS);
        } else if (!pool.isShutdown()) {
            pool.execute(run);
        }
    }

    private synchronized void handle(BaseQueueJob job, JobResult result) {
        if (!job.active) {
            // Timed out meanwhile: the result is dropped.
            job.running = false;
            return;
        }
        switch (result.status) {
            case JobResult.WAIT_ASYNC:
                if (job.pendingResult != null) {
                    JobResult pending = job.pendingResult;
                    job.pendingResult = null;
                    handle(job, pending);
                    return;
                }
                job.parked = true;
                return;
            case JobResult.RESUME:
                execute(job, 0L);
                return;
            case JobResult.RETRY:
                execute(job, Math.max(0L, result.delayMs));
                return;
            case JobResult.INACTIVE:
                job.running = false;
                job.active = false;
                return;
            default:
                job.running = false;
                job.active = false;
                completed.add(job.name);
                job.onSuccess(context, result.value, true, false);
                wake();
        }
    }

    synchronized void resume(BaseQueueJob job, JobResult result) {
        if (job.parked && job.active) {
            job.parked = false;
            handle(job, result);
        } else if (job.running && job.active) {
            // The run that waits for this result has not parked yet: it takes it when it does.
            job.pendingResult = result;
        }
    }

    private synchronized void timeOut(BaseQueueJob job) {
        if (!job.active) {
            return;
        }
        job.active = false;
        job.parked = false;
        job.onSuccess(context, null, false, true);
    }
}
