package app.payload;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;

import app.http.NetworkResponse;
import app.network.NetworkClient;

import android.content.Context;
import android.net.Uri;

import json.JsonElement;
import json.JsonObject;
import response.Evaluation;

/**
 * One queued send: its type, the launch and start it was made in, when it was made and its URL.
 * The stored form is a JSON object.
 */
public final class Payload
{
	public final PayloadType type;
	private final long launchTime;
	private final long startCount;
	private final long createdAt;
	public final Uri uri;

	private Payload(final PayloadType type, final long launchTime, final long startCount, final long createdAt, final Uri uri)
	{
		this.type = type;
		this.launchTime = launchTime;
		this.startCount = startCount;
		this.createdAt = createdAt;
		this.uri = uri;
	}

	public static Payload create(final PayloadType type, final long launchTime, final long startCount, final long createdAtMs, final Uri uri)
	{
		return new Payload(type, launchTime, startCount, createdAtMs, uri);
	}

	/** The stored form read back; null when it is not a payload. */
	public static Payload fromJson(final Dictionary json)
	{
		if (json == null) {
			return null;
		}
		try {
			return new Payload(PayloadType.valueOf(json.getString("type", "")), json.getLong("launch_time", 0L), json.getLong("start_count", 0L), json.getLong("created_at", 0L), Uri.parse(json.getString("uri", "")));
		}
		catch (final IllegalArgumentException e) {
			return null;
		}
	}

	public Dictionary toJson()
	{
		return Dictionaries.empty().put("type", type.name()).put("launch_time", launchTime).put("start_count", startCount).put("created_at", createdAt).put("uri", uri.toString());
	}

	/**
	 * Sends the payload: a GET of its URL for a click or smartlink query, else a JSON POST of its
	 * stored form to its URL. A failure is retried after the wait for this attempt (retryWaits in
	 * milliseconds, indexed by attempt - 1; the client's own steps when empty).
	 */
	public NetworkResponse send(final Context context, final int attempt, final long[] retryWaits)
	{
		final boolean get = type == PayloadType.Click || type == PayloadType.Smartlink;
		final NetworkClient client = new NetworkClient(context, uri, get ? null : new JsonElement(JsonObject.parse(toJson().toString(), true)));
		synchronized (client) {
			client.factories = retryWaits;
		}
		return client.request(attempt, (tries, completed, response) -> new Evaluation(completed, true, -1L));
	}
}
