package app.tracker;

import app.component.Component;
import app.dictionary.Dictionaries;
import app.dictionary.Dictionary;
import app.storage.Storage;

public final class DefaultParameters
	extends Component
{
	public Dictionary parameters;

	public DefaultParameters(final Object store)
	{
		super(store);
	}

	@Override
	public final synchronized void load()
	{
		// This replaces whatever parameters were held before.
		this.parameters = ((Storage) this.storage).getDictionary("event.default_parameters", true);
	}

	@Override
	public final synchronized void onSetEnabled(final boolean enabled)
	{
		// Disabling drops the parameters held in memory, while enabling leaves them as they are.
		if (!enabled) {
			this.parameters = Dictionaries.empty();
		}
	}

	/*
	 * readers
	 */

	public final synchronized Dictionary getParameters()
	{
		return this.parameters;
	}
}
