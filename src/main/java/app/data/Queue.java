/*
 * Holds payloads first in, first out: add appends, peek shows the head without taking it, and
 * remove drops it and stamps the send time. Each change rewrites the whole stored list through
 * save(), and the constructor reads that list back, so the queue outlasts a restart. Listeners
 * hear of an add only after the lock is released.
 */
package app.data;

import app.config.TrackerConfig;
import app.dictionary.Dictionary;
import app.payload.Payload;
import app.payload.PayloadQueue;
import app.payload.QueueListener;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A payload queue kept in its own private preferences file: the payloads in order and the time of
 * the last send. Adding tells the listeners there is something to send (state 1). A disabled queue
 * is emptied and takes nothing until enabled again.
 */
public final class Queue
	implements PayloadQueue
{
	private final SharedPreferences preferences;
	private final TrackerConfig config;
	private final List<Payload> payloads = new ArrayList<>();
	private final List<QueueListener> listeners = new CopyOnWriteArrayList<>();
	private long lastSendTime;
	private boolean enabled = true;

	public Queue(final Context context, final TrackerConfig config, final String name)
	{
		this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		this.config = config;
		this.lastSendTime = preferences.getLong("last_send_time", 0L);
		// Each entry is a payload's JSON text, as save() writes it; entries for which
		// Payload.fromJson gives null are dropped.
		final JSONArray stored = parse(preferences.getString("payloads", "[]"));
		for (int i = 0; i < stored.length(); i++) {
			final Payload payload = Payload.fromJson(Dictionary.parse(stored.optString(i)));
			if (payload != null) {
				payloads.add(payload);
			}
		}
	}

	private static JSONArray parse(final String text)
	{
		try {
			return new JSONArray(text);
		}
		catch (final org.json.JSONException e) {
			return new JSONArray();
		}
	}

	private void save()
	{
		final JSONArray array = new JSONArray();
		for (final Payload payload : payloads) {
			array.put(payload.toJson().toString());
		}
		// apply() writes in the background, while reads always come from the in-memory list.
		preferences.edit().putString("payloads", array.toString()).putLong("last_send_time", lastSendTime).apply();
	}

	public synchronized void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
		// Turning the queue off discards its stored payloads, and turning it on again does not
		// bring them back.
		if (!enabled) {
			clear();
		}
	}

	public synchronized void clear()
	{
		payloads.clear();
		save();
	}

	@Override
	public void add(final Payload payload)
	{
		synchronized (this) {
			if (!enabled) {
				return;
			}
			payloads.add(payload);
			save();
		}
		// Listeners are told outside the synchronized block, so their code never runs under the
		// queue's lock; a disabled queue has already returned and sends no notice.
		for (final QueueListener listener : listeners) {
			listener.onStateChanged(1);
		}
	}

	@Override
	public synchronized Payload peek()
	{
		return payloads.isEmpty() ? null : payloads.get(0);
	}

	@Override
	public synchronized void remove(final Payload payload)
	{
		payloads.remove(payload);
		// The send time is stamped even when the payload was not in the list.
		lastSendTime = System.currentTimeMillis();
		save();
	}

	@Override
	public synchronized int count()
	{
		return payloads.size();
	}

	@Override
	public int getQueueSize()
	{
		return count();
	}

	@Override
	public synchronized long getLastSendTime()
	{
		return lastSendTime;
	}

	@Override
	public void addListener(final QueueListener listener)
	{
		listeners.add(listener);
	}
}
