/*
 * Loads the push tokens, the current token and its sent flag from Storage under "push.*" keys,
 * with null and false when those scalar keys are absent. Each setter or clear method changes the
 * field and puts the same value to its key.
 */
package app.tracker;

import app.component.Component;
import app.dictionary.Dictionary;
import app.storage.Storage;

/**
 * The persisted push-token record, under "push.*" keys: the tokens, the current token and whether
 * it was sent.
 */
public final class TokenState
	extends Component
{
	public Dictionary tokens;
	public String currentToken;
	private boolean tokenSent;

	public TokenState(final Object store)
	{
		super(store);
	}

	@Override
	public final synchronized void load()
	{
		final Storage storage = (Storage) this.storage;
		this.tokens = storage.getDictionary("push.tokens", true);
		this.currentToken = storage.getString("push.token", null);
		this.tokenSent = storage.getBoolean("push.token_sent", false);
	}

	public final synchronized Dictionary getTokens()
	{
		return this.tokens;
	}

	public final synchronized void setTokens(final Dictionary tokens)
	{
		this.tokens = tokens;
		((Storage) this.storage).put(tokens, "push.tokens");
	}

	public final synchronized void clearToken()
	{
		this.currentToken = null;
		((Storage) this.storage).put(null, "push.token");
	}

	/**
	 * Only the sent flag is reset; the current token is left as is.
	 */
	public final synchronized void clearTokenSent()
	{
		this.tokenSent = false;
		((Storage) this.storage).put(false, "push.token_sent");
	}
}
