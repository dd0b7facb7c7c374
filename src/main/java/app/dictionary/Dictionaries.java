/*
 * Makes new Dictionary values, each over its own fresh JSONObject.
 */
package app.dictionary;

import org.json.JSONObject;

public final class Dictionaries
{
	private Dictionaries()
	{
	}

	public static Dictionary empty()
	{
		return new Dictionary(new JSONObject());
	}
}
