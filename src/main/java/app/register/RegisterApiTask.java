package app.register;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

import json.JsonObject;

/**
 * The install registration and the attribution it retrieved: whether it was retrieved, whether it
 * was the first install, and the attribution data (a JSON object).
 */
public class RegisterApiTask
{
	public boolean retrieved;
	public boolean firstInstall;
	public JsonObject data;

	public boolean isRetrieved()
	{
		return retrieved;
	}

	public Dictionary toDictionary()
	{
		return Dictionaries.empty().put("retrieved", retrieved).put("first_install", firstInstall).put("data", data != null ? data.toString() : null);
	}
}
