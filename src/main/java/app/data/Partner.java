package app.data;

/**
 * Partner feature names a request lists as disabled, and the keys deduplication uses.
 */
public final class Partner
{
	public static final String SESSION_BEGIN = "session_begin";
	public static final String SESSION_END = "session_end";
	public static final String PUSH_TOKEN_ADD = "push_token_add";
	public static final String PUSH_TOKEN_REMOVE = "push_token_remove";
	public static final String GET_ATTRIBUTION = "get_attribution";
	public static final String DEEPLINK = "deeplink";

	private static volatile String[] dedupeKeys = new String[0];

	private Partner()
	{
	}

	public static void setDedupeKeys(final String[] keys)
	{
		dedupeKeys = keys;
	}
}
