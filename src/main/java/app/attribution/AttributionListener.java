/*
 * Receives the install attribution that AttributionCallback passes on.
 */
package app.attribution;

public interface AttributionListener {
    void onAttributionReceived(Attribution attribution);
}
