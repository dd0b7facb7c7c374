/*
 * Builds read-only setting sections from a response dictionary. The constructor hands each named
 * sub-dictionary to its section class, and each section reads its keys with a default for any that
 * are missing. The only mutable parts are the Prefetch and ConsentFlags objects, whose fields the
 * Deeplinks and Lists constructors fill once. Networking keeps its retry waits as strings and
 * converts them to milliseconds only when retryWaits() is called.
 */
package app.remote;

import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;
import app.init.Prefetch;

import json.JsonObject;

/**
 * The tracker's remote settings, read from the stored config/init response. Each value has a
 * default that holds until a response names it. Times are in seconds.
 */
public final class RemoteConfig
{
	public final Feature sessions;
	public final Feature pushNotifications;
	public final Feature attribution;
	public final Deeplinks deeplinks;
	public final Token tracker;
	public final Token response;
	public final Lists lists;
	public final Dedupe dedupe;
	public final Privacy privacy;
	public final PayloadTiming payloadTiming;
	public final General general;
	public final InstantApps instantApps;
	public final Networking networking;

	/**
	 * Each section class calls getters on what getDictionary returns, so that result must not be
	 * null, even when a section is missing.
	 */
	private RemoteConfig(final Dictionary json)
	{
		sessions = new Feature(json.getDictionary("sessions"));
		pushNotifications = new Feature(json.getDictionary("push_notifications"));
		attribution = new Feature(json.getDictionary("attribution"));
		deeplinks = new Deeplinks(json.getDictionary("deeplinks"));
		tracker = new Token(json.getDictionary("tracker"));
		response = new Token(json.getDictionary("response"));
		lists = new Lists(json.getDictionary("lists"));
		dedupe = new Dedupe(json.getDictionary("dedupe"));
		privacy = new Privacy(json.getDictionary("privacy"));
		payloadTiming = new PayloadTiming(json.getDictionary("payload_timing"));
		general = new General(json.getDictionary("general"));
		instantApps = new InstantApps(json.getDictionary("instant_apps"));
		networking = new Networking(json.getDictionary("networking"));
	}

	/** The settings of a response; null gives the defaults. */
	public static RemoteConfig from(final Dictionary json)
	{
		// A null response is swapped for an empty dictionary, so every section falls back to its
		// defaults.
		return new RemoteConfig(json != null ? json : Dictionaries.empty());
	}

	public static final class Feature
	{
		public final boolean enabled;

		Feature(final Dictionary json)
		{
			// A missing enabled key leaves the feature on.
			enabled = json.getBoolean("enabled", true);
		}
	}

	public static final class Token
	{
		public final String token;

		Token(final Dictionary json)
		{
			token = json.getString("token", "");
		}
	}

	public static final class Deeplinks
	{
		public final boolean enabled;
		public final boolean allowDeferred;
		public final Prefetch prefetch = new Prefetch();
		public final double timeoutMinimum;
		public final double timeoutMaximum;

		Deeplinks(final Dictionary json)
		{
			enabled = json.getBoolean("enabled", true);
			allowDeferred = json.getBoolean("allow_deferred", true);
			final Dictionary prefetchJson = json.getDictionary("prefetch");
			prefetch.available = prefetchJson.getBoolean("available", false);
			// The data value is turned into text with String.valueOf and then parsed again; a null
			// value becomes the text "null" before parsing.
			prefetch.data = JsonObject.parse(String.valueOf(prefetchJson.get("data")), false);
			// Both timeouts are in seconds, following the class's time unit, with a 3 to 30 second
			// range by default.
			timeoutMinimum = json.getDouble("timeout_minimum", 3.0);
			timeoutMaximum = json.getDouble("timeout_maximum", 30.0);
		}
	}

	public static final class Lists
	{
		public final String[] partnerParameters;
		public final String[] eventParameters;
		public final String[] eventFilters;
		public final String[] blacklist;
		public final boolean blacklistEnabled;
		public final String[] installedApps;
		public final String[] extras;
		public final ConsentFlags consent = new ConsentFlags();

		Lists(final Dictionary json)
		{
			// Each list left out of the response gets its own new empty array.
			partnerParameters = json.getStrings("partner_parameters", new String[0]);
			eventParameters = json.getStrings("event_parameters", new String[0]);
			eventFilters = json.getStrings("event_filters", new String[0]);
			blacklist = json.getStrings("blacklist", new String[0]);
			blacklistEnabled = json.getBoolean("blacklist_enabled", false);
			installedApps = json.getStrings("installed_apps", new String[0]);
			extras = json.getStrings("extras", new String[0]);
			final Dictionary consentJson = json.getDictionary("consent");
			consent.enabled = consentJson.getBoolean("enabled", false);
			consent.forwarded = consentJson.getBoolean("forwarded", false);
		}
	}

	public static final class Dedupe
	{
		/** Negative means no dedupe. */
		public final double value;
		public final String[] keys;

		Dedupe(final Dictionary json)
		{
			value = json.getDouble("value", -1.0);
			keys = json.getStrings("keys", new String[0]);
		}
	}

	public static final class Privacy
	{
		public final boolean consentGiven;

		Privacy(final Dictionary json)
		{
			consentGiven = json.getBoolean("consent_given", false);
		}
	}

	public static final class PayloadTiming
	{
		public final double delay;

		PayloadTiming(final Dictionary json)
		{
			delay = json.getDouble("delay", 0.0);
		}
	}

	public static final class General
	{
		public final boolean sdkDisabled;

		General(final Dictionary json)
		{
			sdkDisabled = json.getBoolean("sdk_disabled", false);
		}
	}

	public static final class InstantApps
	{
		public final double installDeeplinkWait;

		InstantApps(final Dictionary json)
		{
			installDeeplinkWait = json.getDouble("install_deeplink_wait", 5.0);
		}
	}

	public static final class Networking
	{
		/**
		 * Kept as the text the response gave; retryWaits() converts it on each call.
		 */
		private final String[] retryWaits;
		public final double trackingWait;

		Networking(final Dictionary json)
		{
			// The default waits are 7, 30, 300 and 1800 seconds, so the default array has four
			// entries.
			retryWaits = json.getStrings("retry_waits", new String[] {"7", "30", "300", "1800"});
			trackingWait = json.getDouble("tracking_wait", 0.0);
		}

		/** The waits before each retry, in milliseconds. */
		public long[] retryWaits()
		{
			// A new array is built on each call, so a caller may change it without touching this
			// config.
			final long[] waits = new long[retryWaits.length];
			for (int i = 0; i < waits.length; i++) {
				// Converts seconds to milliseconds, rounded: "7" gives 7000, "0.5" gives 500 and
				// "1800" gives 1800000. An entry that is not a number makes Double.parseDouble
				// throw NumberFormatException out of this method.
				waits[i] = Math.round(Double.parseDouble(retryWaits[i]) * 1000.0);
			}
			return waits;
		}
	}
}
