package app.event.callback;

/**
 * Callback type that adds no methods to core.Callback.
 */
public interface Listener extends core.Callback {
}
