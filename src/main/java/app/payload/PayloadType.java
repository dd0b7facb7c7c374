package app.payload;

/**
 * The kinds of payload the tracker queues and sends.
 */
public enum PayloadType
{
	Smartlink,
	Click,
	CONSENT_EXEMPT
}
