package app.tasks;

import app.dictionary.Dictionary;

import json.JsonObject;

/**
 * The install's registration; a new one is not yet retrieved.
 */
public final class RegisterApiTask
	extends app.register.RegisterApiTask
{
	/** The stored form; null gives a new, not retrieved task. */
	public static RegisterApiTask from(final Dictionary json)
	{
		final RegisterApiTask task = new RegisterApiTask();
		if (json != null) {
			task.retrieved = json.getBoolean("retrieved", false);
			task.firstInstall = json.getBoolean("first_install", false);
			task.data = JsonObject.parse(json.getString("data", null), false);
		}
		return task;
	}
}
