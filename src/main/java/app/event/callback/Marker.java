/*
 * Callback type that adds no methods to kotlin.Function.
 */
package app.event.callback;

public interface Marker extends kotlin.Function {
}
