/*
 * Callback that maps one object to another through transform.
 */
package app.event.callback;

public interface Transformer extends kotlin.Function {
    Object transform(Object obj);
}
