package app.event;

import app.util.Strings;

/**
 * The app guid an event names, and an override of it.
 */
public final class EventInfo
{
	public String appGuid;
	public String appGuidOverride;
	public boolean appGuidOverrideEnabled;

	public boolean hasAppGuidOverride()
	{
		return !Strings.isEmpty(appGuidOverride);
	}
}
