package app.event.callback;

/**
 * Callback type that adds no methods to kotlin.Function.
 */
public interface Listener extends kotlin.Function {
}
