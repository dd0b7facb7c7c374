/*
 * Holds the install's record in memory and mirrors setter changes to Storage under "install.*"
 * keys. load() reads each key into the public fields, passing 0L, false or null as the default for
 * long, boolean and string keys. Stored dictionaries are wrapped through the from/fromJson
 * factories of the data types. Getters return the loaded fields, and most setters assign the field
 * and then put the same value, or its toDictionary() form, back to storage, so no reload is
 * needed. Every method is synchronized on the instance, so a getter called during load() waits
 * until all fields are reloaded.
 */
package app.tracker;

import app.attribution.AttributionData;
import app.clicks.ClickData;
import app.component.Component;
import app.deeplink.InstantAppDeeplink;
import app.dictionary.Dictionary;
import app.installs.InstallData;
import app.json.JsonObjectApi;
import app.sessions.SessionData;
import app.storage.Storage;
import app.tasks.RegisterApiTask;

import json.JsonObject;

/**
 * The persisted install record, under "install.*" keys. Two names stand for one value in a few
 * places: sent/installSent, trackingLimited/app limit ad tracking, registerApiTask/attribution and
 * store/storage; the setters and load() keep each pair together.
 */
public final class InstallState
	extends Component
{
	/**
	 * The constructor argument, also handed to Component; load() and the writers go through
	 * Component's storage field, not this one.
	 */
	public final Object store;

	public Dictionary installResult;
	public SessionTiming sessionTiming;
	/**
	 * isInstallStarted, getSentTime and getLastSendTimeMillis all read this; it stays 0 until
	 * setSentTime stores another value.
	 */
	public long sentTime;
	public long firstSessionTime;
	public boolean sent;
	public boolean installSent;
	public boolean referrerGathered;
	public Dictionary eventCounts;
	public Dictionary reengagementTokens;
	public Dictionary referrerData;
	public Dictionary deeplinkData;
	public Dictionary deeplinks;
	public boolean trackingLimited;
	/**
	 * Only load() sets this; setAppLimitAdTracking leaves it unchanged.
	 */
	public long appLimitAdTrackingUpdatedTimeMillis;
	public long lastSessionTime;
	public RegisterApiTask registerApiTask;
	public app.register.RegisterApiTask attribution;
	public AttributionData attributionData;
	public ClickData clickData;
	public InstallData installData;
	public SessionData sessionData;
	public InstantAppDeeplink instantAppDeeplink;
	public JsonObjectApi customValues;
	public JsonObjectApi customDeviceIdentifiers;

	public InstallState(final Object store)
	{
		super(store);
		this.store = store;
	}

	@Override
	public final synchronized void load()
	{
		// Every field is overwritten from storage, so values assigned straight to the public
		// fields without a setter are lost on reload.
		final Storage storage = (Storage) this.storage;
		this.installResult = storage.getDictionary("install.install_result", false);
		// Session timing has no storage key, so each load starts a fresh SessionTiming.
		this.sessionTiming = new SessionTiming();
		this.sentTime = storage.getLong("install.sent_time", 0L);
		this.firstSessionTime = storage.getLong("install.first_session_time", 0L);
		this.sent = storage.getBoolean("install.sent", false);
		this.installSent = this.sent;
		this.referrerGathered = storage.getBoolean("install.referrer_gathered", false);
		this.eventCounts = storage.getDictionary("install.event_counts", true);
		this.reengagementTokens = storage.getDictionary("install.reengagement_tokens", true);
		this.referrerData = storage.getDictionary("install.referrer_data", true);
		this.deeplinkData = storage.getDictionary("install.deeplink_data", true);
		this.deeplinks = storage.getDictionary("install.deeplinks", false);
		this.trackingLimited = storage.getBoolean("install.app_limit_ad_tracking", false);
		this.appLimitAdTrackingUpdatedTimeMillis = storage.getLong("install.app_limit_ad_tracking_updated_time_millis", 0L);
		this.lastSessionTime = storage.getLong("install.last_session_time", 0L);
		this.registerApiTask = RegisterApiTask.from(storage.getDictionary("install.register_api_task", false));
		// attribution gets the same object that RegisterApiTask.from built from the stored
		// dictionary.
		this.attribution = this.registerApiTask;
		this.attributionData = AttributionData.from(storage.getDictionary("install.attribution_data", false));
		this.clickData = ClickData.from(storage.getDictionary("install.click_data", false));
		this.installData = InstallData.from(storage.getDictionary("install.install_data", false));
		this.sessionData = SessionData.from(storage.getDictionary("install.session_data", false));
		this.instantAppDeeplink = InstantAppDeeplink.fromJson(storage.getDictionary("install.instant_app_deeplink", false));
		// Custom values and identifiers are read as JSON strings and parsed, unlike the other
		// records, which are read as dictionaries; an absent key passes null to parse.
		this.customValues = JsonObject.parse(storage.getString("install.custom_values", null), true);
		this.customDeviceIdentifiers = JsonObject.parse(storage.getString("install.custom_device_identifiers", null), true);
	}

	/**
	 * The single write path for the setters; the value comes first and the key second, as
	 * Storage.put takes them.
	 */
	private void store(final Object value, final String key)
	{
		((Storage) this.storage).put(value, key);
	}

	/*
	 * readers
	 */

	public final synchronized Dictionary getDeeplinks()
	{
		return this.deeplinks;
	}

	public final synchronized long getSentTime()
	{
		return this.sentTime;
	}

	/** The install's last send: its sent time. */
	public final synchronized long getLastSendTimeMillis()
	{
		return this.sentTime;
	}

	/** The install has started once it has a send time. */
	public final synchronized boolean isInstallStarted()
	{
		// Example: after load() with no "install.sent_time" key, sentTime is 0 and this returns
		// false; setSentTime(1500) makes it true.
		return this.sentTime > 0L;
	}

	public final synchronized Dictionary getReferrerData()
	{
		return this.referrerData;
	}

	public final synchronized Dictionary getDeeplinkData()
	{
		return this.deeplinkData;
	}

	public final synchronized long getFirstSessionTime()
	{
		return this.firstSessionTime;
	}

	public final synchronized boolean isTrackingLimited()
	{
		return this.trackingLimited;
	}

	public final synchronized boolean isAppLimitAdTracking()
	{
		return this.trackingLimited;
	}

	public final synchronized AttributionData getAttributionData()
	{
		return this.attributionData;
	}

	public final synchronized ClickData getClickData()
	{
		return this.clickData;
	}

	public final synchronized InstallData getInstallData()
	{
		return this.installData;
	}

	public final synchronized SessionData getSessionData()
	{
		return this.sessionData;
	}

	public final synchronized JsonObjectApi getCustomValues()
	{
		return this.customValues;
	}

	public final synchronized JsonObjectApi getCustomDeviceIdentifiers()
	{
		return this.customDeviceIdentifiers;
	}

	public final synchronized void setCustomDeviceIdentifiers(final JsonObjectApi identifiers)
	{
		this.customDeviceIdentifiers = identifiers;
		store(identifiers, "install.custom_device_identifiers");
	}

	public final synchronized InstantAppDeeplink getInstantAppDeeplink()
	{
		return this.instantAppDeeplink;
	}

	/*
	 * writers: each keeps the field and the stored value together
	 */

	public final synchronized void setAppLimitAdTracking(final boolean limitAdTracking)
	{
		this.trackingLimited = limitAdTracking;
		store(limitAdTracking, "install.app_limit_ad_tracking");
	}

	public final synchronized void setAttributionData(final AttributionData attributionData)
	{
		this.attributionData = attributionData;
		// A null record is passed to storage as null; otherwise its toDictionary() form is stored,
		// which load() later feeds back through AttributionData.from. The click, install and
		// session setters below follow the same pattern.
		store(attributionData != null ? attributionData.toDictionary() : null, "install.attribution_data");
	}

	public final synchronized void setClickData(final ClickData clickData)
	{
		this.clickData = clickData;
		store(clickData != null ? clickData.toDictionary() : null, "install.click_data");
	}

	public final synchronized void setInstallData(final InstallData installData)
	{
		this.installData = installData;
		store(installData != null ? installData.toDictionary() : null, "install.install_data");
	}

	public final synchronized void setSessionData(final SessionData sessionData)
	{
		this.sessionData = sessionData;
		store(sessionData != null ? sessionData.toDictionary() : null, "install.session_data");
	}

	public final synchronized void setLastSessionTime(final long lastSessionTime)
	{
		this.lastSessionTime = lastSessionTime;
		store(lastSessionTime, "install.last_session_time");
	}

	public final synchronized void setSessionTiming(final SessionTiming sessionTiming)
	{
		// Memory only: no key is written, and the next load() replaces this with a new
		// SessionTiming.
		this.sessionTiming = sessionTiming;
	}

	public final synchronized void setEventCounts(final Dictionary eventCounts)
	{
		this.eventCounts = eventCounts;
		store(eventCounts, "install.event_counts");
	}

	public final synchronized void setReengagementTokens(final Dictionary reengagementTokens)
	{
		this.reengagementTokens = reengagementTokens;
		store(reengagementTokens, "install.reengagement_tokens");
	}

	public final synchronized void setSentTime(final long sentTime)
	{
		this.sentTime = sentTime;
		store(sentTime, "install.sent_time");
	}

	public final synchronized void setInstallResult(final Dictionary installResult)
	{
		this.installResult = installResult;
		store(installResult, "install.install_result");
	}

	public final synchronized void setSent(final boolean sent)
	{
		this.sent = sent;
		// installSent always gets the same value as sent; only "install.sent" reaches storage.
		this.installSent = sent;
		store(sent, "install.sent");
	}

	public final synchronized void setRegisterApiTask(final RegisterApiTask registerApiTask)
	{
		this.registerApiTask = registerApiTask;
		this.attribution = registerApiTask;
		// The task must be non-null, since toDictionary() is called on it before storing;
		// RegisterApiScheduler passes a freshly built task here.
		store(registerApiTask.toDictionary(), "install.register_api_task");
	}

	public final synchronized void setReferrerData(final Dictionary referrerData)
	{
		this.referrerData = referrerData;
		store(referrerData, "install.referrer_data");
	}

	public final synchronized void setReferrerGathered(final boolean referrerGathered)
	{
		this.referrerGathered = referrerGathered;
		store(referrerGathered, "install.referrer_gathered");
	}
}
