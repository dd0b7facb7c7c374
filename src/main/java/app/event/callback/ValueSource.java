/*
 * Callback that supplies a value on demand through fetch.
 */
package app.event.callback;

public interface ValueSource extends kotlin.Function {
    Object fetch();
}
