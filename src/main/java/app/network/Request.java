/*
 * A mutable holder that a request is filled into piece by piece. The nested Header and Payload
 * objects are made with the Request and never replaced, so callers fill them in place through
 * getHeader and getPayload. The lists, extras and consent are set through setters or directly,
 * since every field is public. Each setter stores the reference as passed, with no checks or
 * copies. Header.reset is the only way back to empty values, and it covers the header alone.
 */
package app.network;

import app.attribution.AttributionData;
import app.clicks.ClickData;
import app.data.ConsentData;
import app.dictionary.Dictionary;
import app.installs.InstallData;
import app.sessions.SessionData;

import java.util.ArrayList;

/**
 * An outgoing tracker request: its header (identity and install facts), its payload (results and
 * flags) and the lists, extras and consent the remote config gives it.
 */
public final class Request
{
	/**
	 * Final, so getHeader always returns this same object, and changes made through it show in the
	 * Request.
	 */
	private final Header header = new Header();
	private final Payload payload = new Payload();

	/**
	 * Each list stays null until its setter runs.
	 */
	public ArrayList<String> partnerParameters;
	public ArrayList<String> eventParameters;
	public ArrayList<String> disabledPartners;
	public ArrayList<String> eventFilters;
	public ArrayList<String> installedApps;
	public ArrayList<String> blacklist;
	public boolean blacklistEnabled;
	public Dictionary extras;
	public ArrayList<String> removedExtras;
	public boolean consentEnabled;
	public ConsentData consent;
	public Dictionary configResponse;

	public Header getHeader()
	{
		return header;
	}

	public Payload getPayload()
	{
		return payload;
	}

	public void setPartnerParameters(final ArrayList<String> partnerParameters)
	{
		this.partnerParameters = partnerParameters;
	}

	public void setEventParameters(final ArrayList<String> eventParameters)
	{
		this.eventParameters = eventParameters;
	}

	public void setDisabledPartners(final ArrayList<String> disabledPartners)
	{
		this.disabledPartners = disabledPartners;
	}

	public void setEventFilters(final ArrayList<String> eventFilters)
	{
		this.eventFilters = eventFilters;
	}

	public void setInstalledApps(final ArrayList<String> installedApps)
	{
		this.installedApps = installedApps;
	}

	/**
	 * The blacklist and its on/off flag are set together, so one call replaces both.
	 */
	public void setBlacklist(final ArrayList<String> blacklist, final boolean blacklistEnabled)
	{
		this.blacklist = blacklist;
		this.blacklistEnabled = blacklistEnabled;
	}

	public void setExtras(final Dictionary extras)
	{
		this.extras = extras;
	}

	public void setRemovedExtras(final ArrayList<String> removedExtras)
	{
		this.removedExtras = removedExtras;
	}

	public void setConsentEnabled(final boolean consentEnabled)
	{
		this.consentEnabled = consentEnabled;
	}

	public void setConsent(final ConsentData consent)
	{
		this.consent = consent;
	}

	public void setConfigResponse(final Dictionary configResponse)
	{
		this.configResponse = configResponse;
	}

	public static final class Header
	{
		public String appGuid;
		public String pairingId;
		public String trackerToken;
		public Dictionary deeplinks;
		/**
		 * The long fields hold 0 until set and go back to 0 on reset.
		 */
		public long lastSessionNumber;
		public Dictionary tokens;
		public long sentTime;
		public Dictionary referrerData;
		public long firstSessionTime;
		public String configToken;

		public void setAppGuid(final String appGuid)
		{
			this.appGuid = appGuid;
		}

		public void setPairingId(final String pairingId)
		{
			this.pairingId = pairingId;
		}

		public void setTrackerToken(final String trackerToken)
		{
			this.trackerToken = trackerToken;
		}

		public void setDeeplinks(final Dictionary deeplinks)
		{
			this.deeplinks = deeplinks;
		}

		public void setLastSessionNumber(final long lastSessionNumber)
		{
			this.lastSessionNumber = lastSessionNumber;
		}

		public void setTokens(final Dictionary tokens)
		{
			this.tokens = tokens;
		}

		public void setSentTime(final long sentTime)
		{
			this.sentTime = sentTime;
		}

		public void setReferrerData(final Dictionary referrerData)
		{
			this.referrerData = referrerData;
		}

		public void setFirstSessionTime(final long firstSessionTime)
		{
			this.firstSessionTime = firstSessionTime;
		}

		public void setConfigToken(final String configToken)
		{
			this.configToken = configToken;
		}

		/** Clears every header value. */
		public void reset()
		{
			// Every reference goes to null and every long to 0L, which are a new Header's values,
			// so a reset header matches a fresh one field for field. A field added to Header needs
			// a line here too.
			appGuid = null;
			pairingId = null;
			trackerToken = null;
			deeplinks = null;
			lastSessionNumber = 0L;
			tokens = null;
			sentTime = 0L;
			referrerData = null;
			firstSessionTime = 0L;
			configToken = null;
		}
	}

	/**
	 * Unlike Header, Payload has no reset, so its values stay until they are overwritten.
	 */
	public static final class Payload
	{
		public AttributionData attributionData;
		public ClickData clickData;
		public InstallData installData;
		public SessionData sessionData;
		public Dictionary deeplinkData;
		public boolean trackingLimited;
		/** The device's own limit-ad-tracking flag, apart from the install's. */
		public boolean deviceTrackingLimited;

		public void setAttributionData(final AttributionData attributionData)
		{
			this.attributionData = attributionData;
		}

		public void setClickData(final ClickData clickData)
		{
			this.clickData = clickData;
		}

		public void setInstallData(final InstallData installData)
		{
			this.installData = installData;
		}

		public void setSessionData(final SessionData sessionData)
		{
			this.sessionData = sessionData;
		}

		public void setDeeplinkData(final Dictionary deeplinkData)
		{
			this.deeplinkData = deeplinkData;
		}

		public void setTrackingLimited(final boolean trackingLimited)
		{
			this.trackingLimited = trackingLimited;
		}

		/**
		 * deviceTrackingLimited has no setter here; it is written through the public field and
		 * read through this getter.
		 */
		public boolean isDeviceTrackingLimited()
		{
			return deviceTrackingLimited;
		}
	}
}
