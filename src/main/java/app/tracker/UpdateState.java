/*
 * Reads the last app update record, its times, sent flag and count from Storage under "update.*"
 * keys; absent numbers load as 0 and the flag as false. Nothing here writes them back, so
 * assignments to the public fields are not stored.
 */
package app.tracker;

import app.component.Component;
import app.dictionary.Dictionary;
import app.storage.Storage;

/**
 * The persisted app-update record, under "update.*" keys.
 */
public final class UpdateState
	extends Component
{
	public Dictionary lastUpdate;
	public long updateTime;
	public long previousUpdateTime;
	public boolean updateSent;
	public long sentTime;
	public int updateCount;

	public UpdateState(final Object store)
	{
		super(store);
	}

	@Override
	public final synchronized void load()
	{
		final Storage storage = (Storage) this.storage;
		this.lastUpdate = storage.getDictionary("update.last_update", false);
		this.updateTime = storage.getLong("update.update_time", 0L);
		this.previousUpdateTime = storage.getLong("update.previous_update_time", 0L);
		this.updateSent = storage.getBoolean("update.update_sent", false);
		this.sentTime = storage.getLong("update.sent_time", 0L);
		this.updateCount = storage.getInt("update.update_count", 0);
	}
}
