package app.base;

import app.config.TrackerConfig;

import android.content.Context;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A tracker that initializes once, off the caller's thread. start() runs initialize() on its own
 * thread; awaitStart() starts it if nobody has, then waits until initialize() has returned.
 */
public abstract class BaseTracker
{
	protected final Context context;
	protected final TrackerConfig config;

	private final AtomicBoolean started = new AtomicBoolean();
	private final CountDownLatch startLatch = new CountDownLatch(1);

	protected BaseTracker(final Context context, final TrackerConfig config)
	{
		this.context = context;
		this.config = config;
	}

	public abstract void initialize();

	public abstract void setEnabled(boolean enabled);

	public final void start()
	{
		if (!started.compareAndSet(false, true)) {
			return;
		}
		final Thread thread = new Thread(() -> {
			try {
				initialize();
			}
			finally {
				startLatch.countDown();
			}
		}, "TrackerStart");
		thread.setDaemon(true);
		thread.start();
	}

	/** Waits at most timeoutMs for the start; true once initialize() has returned. */
	public final boolean awaitStart(final long timeoutMs)
	{
		start();
		try {
			return startLatch.await(timeoutMs, TimeUnit.MILLISECONDS);
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return false;
		}
	}
}
