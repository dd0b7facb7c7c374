/*
 * Exposes its single instance through the static INSTANCE field.
 */
package app.crash.report;

public final class SharedHolder {
    public static final SharedHolder INSTANCE = new SharedHolder();
}
