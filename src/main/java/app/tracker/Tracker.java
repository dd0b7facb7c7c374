/*
 * Tracker creates the profile's state components and six persistent queues over one shared
 * Storage, loads them, and then hands them out or uses them to fill outgoing requests. initialize
 * must run first; until then every component, queue and storage field is null. Each public method
 * after initialize calls awaitStart(5000L) and then works inside the static lock, so readers,
 * setEnabled, populateRequest and the two reset methods never interleave with each other.
 * populateRequest copies remote config, session, install, token and attribution state into a
 * Request, its Extras and a Callback. resetDeviceId clears that state and the queues, then calls
 * populateRequest to refill the caller's request.
 */
package app.tracker;

import app.attribution.AttributionData;
import app.base.BaseTracker;
import app.callback.Callback;
import app.clicks.ClickData;
import app.config.TrackerConfig;
import app.data.ConsentData;
import app.data.Partner;
import app.data.Queue;
import app.debug.DebugSource;
import app.diagnostics.Diagnostics;
import app.dictionary.Dictionaries;
import app.event.EventInfo;
import app.extras.Extras;
import app.installs.InstallData;
import app.logging.Logs;
import app.math.Numbers;
import app.network.Request;
import app.remote.ConsentFlags;
import app.remote.RemoteConfig;
import app.sessions.SessionData;
import app.storage.Storage;
import app.store.Logger;
import app.tasks.RegisterApiTask;
import app.util.Strings;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.Values;

import java.util.ArrayList;
import java.util.Arrays;

public final class Tracker
	extends BaseTracker
{
	public static final Logger logger;

	/**
	 * Passed to SessionTracker, DeviceTracker, AttributionState and RegisterApiScheduler in
	 * initialize, so they all share one start time.
	 */
	public final long startedAt;
	/**
	 * These component fields are assigned in initialize before the lock is taken and are never
	 * reassigned afterwards.
	 */
	public         SessionTracker sessionTracker;
	public         DeviceTracker  deviceTracker;
	public         InstallState   installState;
	public         UpdateState    updateState;
	public         TokenState     tokenState;
	public         AttributionState attributionState;
	public         DefaultParameters defaultParameters;
	public         Storage        storage;

	/**
	 * The queue fields stay null until initialize assigns them inside the lock.
	 */
	public         Queue          clicksQueue;
	public         Queue          eventsQueue;
	public         Queue          identityLinkQueue;
	public         Queue          tokenQueue;
	public         Queue          sessionQueue;
	public         Queue          updatesQueue;

	/**
	 * Static, so it is shared by every Tracker instance, and work on one instance blocks the
	 * others as well.
	 */
	public static final Object lock;

	static {
		// The same debug source fills both of the first two arguments of Logs.with.
		final DebugSource debugSource = Diagnostics.debug();
		logger = Logs.with(debugSource, debugSource, "Tracker", "Profile");
		lock = new Object();
	}

	public Tracker(final Context appContext,
				   final TrackerConfig trackerConfig,
				   final long startedAt)
	{
		super(appContext, trackerConfig);

		this.startedAt = startedAt;
	}

	/**
	 * Builds a new list each call from the feature flags, and returns an empty list, never null,
	 * when every feature is enabled. For example, with sessions and deeplinks disabled and the
	 * rest enabled, the result is [SESSION_BEGIN, SESSION_END, DEEPLINK], in the order the checks
	 * run.
	 */
	public static ArrayList<String> listDisabledPartners(final RemoteConfig remoteConfig)
	{
		final ArrayList<String> disabledPartners = new ArrayList<>();

		if (!remoteConfig.sessions.enabled) {
			disabledPartners.add(Partner.SESSION_BEGIN);
			disabledPartners.add(Partner.SESSION_END);
		}
		if (!remoteConfig.pushNotifications.enabled) {
			disabledPartners.add(app.data.Partner.PUSH_TOKEN_ADD);
			disabledPartners.add(app.data.Partner.PUSH_TOKEN_REMOVE);
		}
		if (!remoteConfig.attribution.enabled) {
			disabledPartners.add(app.data.Partner.GET_ATTRIBUTION);
		}
		if (!remoteConfig.deeplinks.enabled) {
			disabledPartners.add(app.data.Partner.DEEPLINK);
		}

		return disabledPartners;
	}

	@Override
	public final void initialize()
	{
		// One Storage over private shared preferences backs every component created below.
		final Storage store = new Storage(context.getSharedPreferences("com.kochava.tracker.tracker.profile", Context.MODE_PRIVATE), config);

		// Each queue is opened under its own name, so clearing one leaves the others untouched.
		final Queue     eventsQueue       = new Queue(context, config, "com.kochava.tracker.tracker.profile.events_queue");
		final Queue     updatesQueue      = new Queue(context, config, "com.kochava.tracker.tracker.profile.updates_queue");
		final Queue     identityLinkQueue = new Queue(context, config, "com.kochava.tracker.tracker.profile.identitylink_queue");
		final Queue     tokenQueue        = new Queue(context, config, "com.kochava.tracker.tracker.profile.token_queue");
		final Queue     sessionQueue      = new Queue(context, config, "com.kochava.tracker.tracker.profile.session_queue");
		final Queue     clicksQueue       = new Queue(context, config, "com.kochava.tracker.tracker.profile.clicks_queue");

		this.sessionTracker    = new SessionTracker(store, startedAt);
		this.deviceTracker     = new DeviceTracker(store, startedAt);

		// Every install field gets an explicit default here; load() is called on it later, inside
		// the lock.
		final InstallState   installState      = new InstallState(store);
		installState.installResult        = null;
		installState.sessionTiming        = new SessionTiming();
		installState.sentTime             = 0L;
		installState.firstSessionTime     = 0L;
		installState.sent                 = false;
		installState.referrerGathered     = false;
		installState.eventCounts          = Dictionaries.empty();
		installState.trackingLimited      = false;
		installState.lastSessionTime      = 0L;
		installState.reengagementTokens   = Dictionaries.empty();
		installState.referrerData         = Dictionaries.empty();
		installState.deeplinkData         = Dictionaries.empty();
		installState.registerApiTask      = new RegisterApiTask();
		installState.attributionData      = null;
		installState.clickData            = null;
		installState.installData          = null;
		installState.sessionData          = null;
		installState.deeplinks            = null;
		this.installState      = installState;

		final UpdateState    updateState       = new UpdateState(store);
		updateState.lastUpdate         = null;
		updateState.updateTime         = 0L;
		updateState.previousUpdateTime = 0L;
		updateState.updateSent         = false;
		updateState.sentTime           = 0L;
		updateState.updateCount        = 0;
		this.updateState       = updateState;

		final TokenState     tokenState        = new TokenState(store);
		tokenState.tokens       = Dictionaries.empty();
		tokenState.currentToken = null;
		this.tokenState        = tokenState;

		this.attributionState  = new AttributionState(store, startedAt);

		// Starts empty; load() replaces the dictionary with the one stored under
		// "event.default_parameters".
		final DefaultParameters defaultParameters = new DefaultParameters(store);
		defaultParameters.parameters = Dictionaries.empty();
		this.defaultParameters = defaultParameters;

		// The storage and queue fields are assigned, and every component is loaded, while holding
		// the lock that all readers also take.
		synchronized (lock) {
			this.storage           = store;

			this.eventsQueue       = eventsQueue;
			this.updatesQueue      = updatesQueue;
			this.identityLinkQueue = identityLinkQueue;
			this.tokenQueue        = tokenQueue;
			this.sessionQueue      = sessionQueue;
			this.clicksQueue       = clicksQueue;

			this.sessionTracker.load();
			this.deviceTracker.load();
			this.installState.load();
			this.updateState.load();
			this.tokenState.load();
			this.attributionState.load();
			this.defaultParameters.load();

			// Runs after all seven loads, so the scheduler sees the session, install and token
			// state as loaded from storage.
			if (this.sessionTracker.isRegistrationPending()) {
				RegisterApiScheduler.schedule(context, startedAt, this.sessionTracker, this.installState, this.tokenState);
			}
		}
	}

	@Override
	public final void setEnabled(final boolean enabled)
	{
		// The flag goes to all seven components first, then to the storage, then to all six
		// queues. When disabling, DefaultParameters replaces its parameters with an empty
		// dictionary.
		awaitStart(5000L);

		// enabled/disabled
		synchronized (lock) {
			sessionTracker.setEnabled(enabled);
			deviceTracker.setEnabled(enabled);
			installState.setEnabled(enabled);
			updateState.setEnabled(enabled);
			tokenState.setEnabled(enabled);
			attributionState.setEnabled(enabled);
			defaultParameters.setEnabled(enabled);

			storage.setEnabled(enabled);

			eventsQueue.setEnabled(enabled);
			updatesQueue.setEnabled(enabled);
			identityLinkQueue.setEnabled(enabled);
			tokenQueue.setEnabled(enabled);
			sessionQueue.setEnabled(enabled);
			clicksQueue.setEnabled(enabled);
		}
	}

	/**
	 * Remote config is read once at the top, and every field is set under the lock, so the request
	 * is not built from a mix of states written by another thread halfway through.
	 */
	public final void populateRequest(final EventInfo currentEvent, final Request request, final Extras extras, final Callback callback)
	{
		awaitStart(5000L);

		synchronized (lock) {
			final RemoteConfig remoteConfig = this.deviceTracker.getRemoteConfig();

			//
			// appGuid
			//

			final String appGuid = Values.firstNonEmpty(this.sessionTracker.getAppGuid(), ((currentEvent.hasAppGuidOverride() && currentEvent.appGuidOverrideEnabled) ? currentEvent.appGuidOverride : currentEvent.appGuid));

			// The session's app GUID wins if it is non-empty. Otherwise the event's override is
			// used only when it exists and is enabled, else the event's own GUID. Example: an
			// empty session GUID with an enabled override sends the override.
			request.getHeader().setAppGuid(appGuid);

			//
			// pairingId
			//

			request.getHeader().setPairingId(this.sessionTracker.getPairingId());

			//
			// tracker token
			//

			final String trackerToken = remoteConfig.tracker.token;
			// An empty token is sent as null, so the header never carries an empty string.
			request.getHeader().setTrackerToken(Strings.isEmpty(trackerToken) ? null : trackerToken);

			//
			// deeplinks
			//

			request.getHeader().setDeeplinks(this.installState.getDeeplinks());

			//
			// partner parameters
			//

			request.setPartnerParameters(new ArrayList<>(Arrays.asList(remoteConfig.lists.partnerParameters)));

			//
			// event parameters
			//

			request.setEventParameters(new ArrayList<>(Arrays.asList(remoteConfig.lists.eventParameters)));

			//
			// disabled partners
			//

			request.setDisabledPartners(listDisabledPartners(remoteConfig));

			//
			// event filters
			//

			request.setEventFilters(new ArrayList<>(Arrays.asList(remoteConfig.lists.eventFilters)));

			//
			// blacklist
			//

			request.setBlacklist(new ArrayList<>(Arrays.asList(remoteConfig.lists.blacklist)), remoteConfig.lists.blacklistEnabled);

			//
			// installed apps
			//

			request.setInstalledApps(new ArrayList<>(Arrays.asList(remoteConfig.lists.installedApps)));

			//
			// last session number
			//

			request.getHeader().setLastSessionNumber(this.sessionTracker.getLastSessionNumber());

			//
			// token
			//

			request.getHeader().setTokens(this.tokenState.getTokens());

			// Timing, referrer and cached result data come straight from installState, so a reset
			// shows up in the next request.
			request.getHeader().setSentTime(this.installState.getSentTime());
			request.getHeader().setReferrerData(this.installState.getReferrerData());

			request.getPayload().setAttributionData(this.installState.getAttributionData());
			request.getPayload().setClickData(this.installState.getClickData());
			request.getPayload().setInstallData(this.installState.getInstallData());
			request.getPayload().setSessionData(this.installState.getSessionData());
			request.getPayload().setDeeplinkData(this.installState.getDeeplinkData());
			request.getHeader().setFirstSessionTime(this.installState.getFirstSessionTime());
			request.getPayload().setTrackingLimited(this.installState.isTrackingLimited());

			final double dedupeValue = remoteConfig.dedupe.value;
			// Any negative dedupe value becomes -1L. Zero or more goes through Numbers.toLong; for
			// example, -5.0 becomes -1 and 30.0 becomes Numbers.toLong(30.0).
			callback.setDedupeTime((dedupeValue < 0) ? -1L : Numbers.toLong(dedupeValue));
			// A static setter, so the keys apply to every later use of Partner, not just this
			// request.
			Partner.setDedupeKeys(remoteConfig.dedupe.keys);

			//
			// extras
			//

			extras.setDefinitions(new ArrayList<>(Arrays.asList(remoteConfig.lists.extras)));
			// Limited-ad-tracking flag taken from the stored install state.
			extras.set("_alat", this.installState.isTrackingLimited());
			// Reads from the payload, so it relies on the payload fields set above.
			extras.set("_dlat", request.getPayload().isDeviceTrackingLimited());
			// isConsentRequired takes the same lock again, which Java monitors allow for the
			// thread that already holds it, and it calls awaitStart once more.
			extras.set("_gdpr", isConsentRequired());
			// The extras must all be set before getData and getRemoved are read. Anything set
			// after this line is not in this copy.
			request.setExtras(extras.getData());
			// Removed extras are taken after the same three set calls, so they match the data
			// copied above.
			request.setRemovedExtras(extras.getRemoved());

			//
			// privacy
			//

			request.setConsentEnabled(remoteConfig.lists.consent.enabled);

			// The consent flags and the attribution phase and time are read together under the
			// lock, so ConsentData matches this config.
			final ConsentFlags consent = remoteConfig.lists.consent;
			final boolean consentEnabled   = consent.enabled;
			final boolean consentForwarded = consent.forwarded;
			final int  attributionPhase = this.attributionState.getState();
			final long installTimestamp = this.attributionState.getStateTime();

			final ConsentData privacyState;
			// With consent disabled the request carries null, not an empty ConsentData.
			if (!consentEnabled) {
				privacyState = null;
			}
			else {
				privacyState = new ConsentData(attributionPhase, installTimestamp, consentForwarded);
			}
			request.setConsent(privacyState);

			// Setting null when no config has been received clears any token left from an earlier
			// fill of the same request.
			if (this.deviceTracker.isConfigReceived()) {
				request.getHeader().setConfigToken(this.deviceTracker.getRemoteConfig().response.token);
			}
			else {
				request.getHeader().setConfigToken(null);
			}

			request.setConfigResponse(this.deviceTracker.getConfigResponse());
		}
	}

	/**
	 * The getters return the live object itself, not a copy, and the caller uses it after the lock
	 * is released.
	 */
	public final Queue getClicksQueue()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.clicksQueue;
		}
	}

	public final TokenState getTokenState()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.tokenState;
		}
	}

	public final DefaultParameters getDefaultParameters()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.defaultParameters;
		}
	}

	public final Queue getEventsQueue()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.eventsQueue;
		}
	}

	public final Queue getIdentityLinkQueue()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.identityLinkQueue;
		}
	}

	public final DeviceTracker getDeviceTracker()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.deviceTracker;
		}
	}

	public final InstallState getInstallState()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.installState;
		}
	}

	/**
	 * True only when consent is enabled, consent is forwarded, and the attribution state equals 3.
	 * For example, both flags set with state 1 gives false.
	 */
	public final boolean isTrackingReady()
	{
		awaitStart(5000L);

		synchronized (lock) {
			final boolean attributionEnabled = this.deviceTracker.getRemoteConfig().lists.consent.enabled;
			final boolean collectGaid        = this.deviceTracker.getRemoteConfig().lists.consent.forwarded;
			final int tokenPhase             = this.attributionState.getState();

			return attributionEnabled && collectGaid && (tokenPhase == 3);
		}
	}

	/**
	 * Same two flags as isTrackingReady, but it also accepts state 1. For example, both flags with
	 * state 1 gives true, and state 2 gives false.
	 */
	public final boolean isConsentRequired()
	{
		awaitStart(5000L);

		synchronized (lock) {
			final boolean attributionEnabled = this.deviceTracker.getRemoteConfig().lists.consent.enabled;
			final boolean collectGaid        = this.deviceTracker.getRemoteConfig().lists.consent.forwarded;
			final boolean phase3 = this.attributionState.getState() == 3;
			final boolean phase1 = this.attributionState.getState() == 1;

			return (attributionEnabled && collectGaid) && (phase3 || phase1);
		}
	}

	public final SessionTracker getSessionTracker()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.sessionTracker;
		}
	}

	public final AttributionState getAttributionState()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.attributionState;
		}
	}

	//region Reset

	public final void resetDeviceId(final EventInfo currentEvent, final Request request, final Extras extras, final Callback callback)
	{
		// The whole reset runs under one lock hold, including the nested resetInstall and
		// populateRequest calls.
		awaitStart(5000L);

		synchronized (lock) {
			logger.info("Resetting the Kochava Device ID such that this will look like a new device");
			// After a new device ID, the custom ID is cleared and the refresh time, retry time and
			// freshness flag are reset, so the device tracker treats its config as stale.
			this.sessionTracker.regenerateDeviceId();
			this.sessionTracker.setCustomDeviceId(null);
			this.deviceTracker.setLastRefreshTime(0L);
			this.deviceTracker.setRetryTime(0L);
			this.deviceTracker.setConfigFresh(false);
			// The header is reset before state is cleared and refilled at the end by
			// populateRequest.
			request.getHeader().reset();

			//
			// clears out installs/updates
			//

			this.resetInstall();

			//
			// clears out session
			//

			this.installState.setLastSessionTime(0L);
			// The last session time and session timing go back to the same defaults initialize
			// sets.
			this.installState.setSessionTiming(new SessionTiming());

			//
			// clears out events
			//

			this.installState.setEventCounts(Dictionaries.empty());

			//
			// clears out reengagement tokens
			//

			this.installState.setReengagementTokens(Dictionaries.empty());
			// Queued tokens, stored tokens, the current token and its sent flag are all dropped.
			this.tokenQueue.clear();
			this.tokenState.setTokens(Dictionaries.empty());
			this.tokenState.clearToken();
			this.tokenState.clearTokenSent();

			//
			// clear events queue
			//

			this.eventsQueue.clear();

			//
			// clear session queue
			//

			this.sessionQueue.clear();

			//
			// clear click queue
			//

			this.clicksQueue.clear();

			//
			// regenerate the request to be used by the caller
			//

			populateRequest(currentEvent, request, extras, callback);
		}
	}

	/**
	 * Marks the install as unsent and clears the update and identity-link queues. Cached results
	 * are kept only if they are still valid for the current install.
	 */
	public final void resetInstall()
	{
		awaitStart(5000L);

		synchronized (lock) {
			logger.info("Resetting the install such that it will be sent again");

			// Stays 0 if the package lookup throws. Then the check "timestamp > 0 && timestamp <
			// 0" is never true, so successful cached results are all kept.
			long installTimestamp = 0;
			try {
				final PackageManager packageManager = context.getPackageManager();
				final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
				// Android's first install time of this package, in epoch milliseconds.
				installTimestamp = packageInfo.firstInstallTime;
			}
			catch (final Throwable ignore) { /*empty*/ }

			//
			// clears out installs/updates
			//

			this.installState.setSentTime(0L);
			// A new RegisterApiTask replaces the old one, so a later registration starts from a
			// fresh task.
			this.installState.setInstallResult(null);
			this.installState.setSent(false);
			this.installState.setRegisterApiTask(new RegisterApiTask());
			this.updatesQueue.clear();

			//
			// clears out install referrer
			//

			this.installState.setReferrerData(Dictionaries.empty());
			// Referrer data is emptied and the gathered flag cleared, so the referrer can be
			// collected again.
			this.installState.setReferrerGathered(false);
			this.identityLinkQueue.clear();

			//
			// clears out state
			//

			final AttributionData attribution = this.installState.getAttributionData();
			// Status 2 is kept unless its timestamp is positive and earlier than the install time,
			// and every other status is cleared. For example, with install time 2000, status 2 at
			// 1000 is cleared and at 3000 is kept.
			if (attribution != null) {
				if (attribution.status == 2 && attribution.timestamp > 0 && attribution.timestamp < installTimestamp) {
					this.installState.setAttributionData(null);
				}
				else if (attribution.status != 2) {
					this.installState.setAttributionData(null);
				}
			}

			final ClickData clickData = this.installState.getClickData();
			if (clickData != null) {
				// Statuses 2 and 9 both count as kept results here, and the same timestamp rule
				// applies.
				if ((clickData.status == 2 || clickData.status == 9) && clickData.timestamp > 0 && clickData.timestamp < installTimestamp) {
					this.installState.setClickData(null);
				}
				else if (clickData.status != 2 && clickData.status != 9) {
					this.installState.setClickData(null);
				}
			}

			final InstallData installData = this.installState.getInstallData();
			if (installData != null) {
				// Same rule as the click data: statuses 2 and 9 survive unless they are older than
				// the install.
				if ((installData.status == 2 || installData.status == 9) && installData.timestamp > 0 && installData.timestamp < installTimestamp) {
					this.installState.setInstallData(null);
				}
				else if (installData.status != 2 && installData.status != 9) {
					this.installState.setInstallData(null);
				}
			}

			final SessionData sessionData = this.installState.getSessionData();
			if (sessionData != null) {
				// Session data uses isSuccess() instead of a status code, but the timestamp rule
				// is the same.
				if (sessionData.isSuccess() && sessionData.timestamp > 0 && sessionData.timestamp < installTimestamp) {
					this.installState.setSessionData(null);
				}
				else if (!sessionData.isSuccess()) {
					this.installState.setSessionData(null);
				}
			}
		}
	}

	//endregion

	public final UpdateState getUpdateState()
	{
		// Same pattern as the other getters: awaitStart, then return the field under the lock.
		awaitStart(5000L);

		synchronized (lock) {
			return this.updateState;
		}
	}

	public final Queue getSessionQueue()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.sessionQueue;
		}
	}

	public final Queue getUpdatesQueue()
	{
		awaitStart(5000L);

		synchronized (lock) {
			return this.updatesQueue;
		}
	}
}
