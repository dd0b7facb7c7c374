package app.tracker;

import app.component.Component;
import app.dictionary.Dictionary;
import app.remote.RemoteConfig;
import app.storage.Storage;

/**
 * The remote config (init) response and its refresh schedule, under "config.*" keys. Before a
 * response is stored, the config holds its defaults. Zeroed refresh and retry times and a stale
 * flag make the next fetch due.
 */
public final class DeviceTracker
	extends Component
{
	/** The start this state was loaded for. */
	private final long startedAt;

	private Dictionary configResponse;
	private RemoteConfig remoteConfig = RemoteConfig.from(null);
	private long lastRefreshTime;
	private long retryTime;
	private boolean configFresh;

	public DeviceTracker(final Storage storage, final long startedAt)
	{
		super(storage);
		this.startedAt = startedAt;
	}

	@Override
	public final synchronized void load()
	{
		final Storage storage = (Storage) this.storage;
		this.configResponse = storage.getDictionary("config.response", false);
		this.remoteConfig = RemoteConfig.from(this.configResponse);
		this.lastRefreshTime = storage.getLong("config.last_refresh_time", 0L);
		this.retryTime = storage.getLong("config.retry_time", 0L);
		this.configFresh = storage.getBoolean("config.fresh", false);
	}

	public final synchronized RemoteConfig getRemoteConfig()
	{
		return this.remoteConfig;
	}

	public final synchronized RemoteConfig getResponse()
	{
		return this.remoteConfig;
	}

	public final synchronized RemoteConfig getInitResponse()
	{
		return this.remoteConfig;
	}

	public final synchronized boolean isConfigReceived()
	{
		return this.configResponse != null;
	}

	public final synchronized boolean hasInitResponse()
	{
		return this.configResponse != null;
	}

	public final synchronized Dictionary getConfigResponse()
	{
		return this.configResponse;
	}

	public final synchronized void setLastRefreshTime(final long lastRefreshTime)
	{
		this.lastRefreshTime = lastRefreshTime;
		((Storage) this.storage).put(lastRefreshTime, "config.last_refresh_time");
	}

	public final synchronized void setRetryTime(final long retryTime)
	{
		this.retryTime = retryTime;
		((Storage) this.storage).put(retryTime, "config.retry_time");
	}

	public final synchronized void setConfigFresh(final boolean configFresh)
	{
		this.configFresh = configFresh;
		((Storage) this.storage).put(configFresh, "config.fresh");
	}
}
