/*
 * Loads the device identity and start counters from Storage, creating and storing a device id or
 * install id when either is missing. load() also counts a start by incrementing the stored start
 * count, so it must run once per start; isFirstLaunch reads that count. Registration becomes
 * pending whenever a new device id is made and stays so until setRegistrationPending(false), which
 * RegisterApiScheduler calls while holding this object's lock.
 */
package app.tracker;

import app.component.Component;
import app.storage.Storage;

import java.util.UUID;

/**
 * The persisted identity and start counters, under "session.*" keys. The first load makes a device
 * id and an install id; each load counts one start. A new device id must be registered again.
 */
public final class SessionTracker
	extends Component
{
	/** The start this state was loaded for. */
	private final long startedAt;

	private String deviceId;
	private String customDeviceId;
	private String installId;
	private String appGuid;
	private String pairingId;
	private long lastSessionNumber;
	private long startCount;
	private boolean registrationPending;

	public SessionTracker(final Storage storage, final long startedAt)
	{
		super(storage);
		this.startedAt = startedAt;
	}

	@Override
	public final synchronized void load()
	{
		final Storage storage = (Storage) this.storage;
		this.deviceId = storage.getString("session.device_id", null);
		this.installId = storage.getString("session.install_id", null);
		this.customDeviceId = storage.getString("session.custom_device_id", null);
		this.appGuid = storage.getString("session.app_guid", null);
		this.pairingId = storage.getString("session.pairing_id", null);
		this.lastSessionNumber = storage.getLong("session.last_session_number", 0L);
		// Defaults to true, so a store without this key asks for registration.
		this.registrationPending = storage.getBoolean("session.registration_pending", true);
		// regenerateDeviceId re-enters this instance's lock, which Java's reentrant monitors
		// allow, and marks registration pending.
		if (this.deviceId == null) {
			regenerateDeviceId();
		}
		if (this.installId == null) {
			this.installId = UUID.randomUUID().toString();
			storage.put(this.installId, "session.install_id");
		}
		// Example: a stored count of 2 becomes 3 and is written back at once. With no key the
		// count becomes 1, the only value for which isFirstLaunch is true.
		this.startCount = storage.getLong("session.start_count", 0L) + 1;
		storage.put(this.startCount, "session.start_count");
	}

	/** A new device id, which makes the registration pending again. */
	public final synchronized void regenerateDeviceId()
	{
		this.deviceId = UUID.randomUUID().toString();
		((Storage) this.storage).put(this.deviceId, "session.device_id");
		setRegistrationPending(true);
	}

	public final synchronized void setCustomDeviceId(final String customDeviceId)
	{
		this.customDeviceId = customDeviceId;
		((Storage) this.storage).put(customDeviceId, "session.custom_device_id");
	}

	public final synchronized void setRegistrationPending(final boolean registrationPending)
	{
		this.registrationPending = registrationPending;
		((Storage) this.storage).put(registrationPending, "session.registration_pending");
	}

	public final synchronized boolean isRegistrationPending()
	{
		return this.registrationPending;
	}

	/** The first start of this install. */
	public final synchronized boolean isFirstLaunch()
	{
		return this.startCount == 1L;
	}

	public final synchronized String getDeviceId()
	{
		return this.deviceId;
	}

	public final synchronized String getCustomDeviceId()
	{
		return this.customDeviceId;
	}

	public final synchronized String getInstallId()
	{
		return this.installId;
	}

	public final synchronized String getAppGuid()
	{
		return this.appGuid;
	}

	public final synchronized String getPairingId()
	{
		return this.pairingId;
	}

	public final synchronized long getLastSessionNumber()
	{
		return this.lastSessionNumber;
	}

	public final synchronized long getStartCount()
	{
		return this.startCount;
	}
}
