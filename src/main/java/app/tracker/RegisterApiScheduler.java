package app.tracker;

import app.dictionary.Dictionaries;
import app.tasks.RegisterApiTask;

import android.content.Context;

import json.JsonObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers the device identity of a start once it is loaded: off the start's thread, it records
 * the device id, install id, app package and push tokens as the install's registration, which is
 * then no longer pending, unless the device id was reset meanwhile. No register endpoint exists,
 * so the registration is kept in the install state, where the attribution of that registration is
 * read from.
 */
public final class RegisterApiScheduler
{
	private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
		final Thread thread = new Thread(runnable, "TrackerRegister");
		thread.setDaemon(true);
		return thread;
	});

	private RegisterApiScheduler()
	{
	}

	public static void schedule(final Context context, final long startedAt, final SessionTracker sessionTracker, final InstallState installState, final TokenState tokenState)
	{
		final String deviceId = sessionTracker.getDeviceId();
		executor.execute(() -> {
			final RegisterApiTask registration = new RegisterApiTask();
			registration.firstInstall = sessionTracker.isFirstLaunch();
			registration.data = JsonObject.parse(Dictionaries.empty()
				.put("device_id", sessionTracker.getDeviceId())
				.put("install_id", sessionTracker.getInstallId())
				.put("package", context.getPackageName())
				.put("started_at", startedAt)
				.put("tokens", tokenState.getTokens()).toString(), true);
			// A device id reset since the start leaves the new identity's registration pending.
			synchronized (sessionTracker) {
				if (!deviceId.equals(sessionTracker.getDeviceId())) {
					return;
				}
				sessionTracker.setRegistrationPending(false);
			}
			installState.setRegisterApiTask(registration);
		});
	}
}
