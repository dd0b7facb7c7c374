package app.event.callback;

/**
 * Callback that maps one value to another through transform.
 */
public interface Transformer extends core.Callback {
    Object transform(Object obj);
}
