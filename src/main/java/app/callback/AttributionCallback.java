package app.callback;

import app.attribution.Attribution;
import app.attribution.AttributionListener;

/** Hands an install attribution, once it arrives, to its listener. */
public final class AttributionCallback {
    public final AttributionListener listener;

    public AttributionCallback(AttributionListener listener) {
        this.listener = listener;
    }

    public void onAttribution(Attribution attribution) {
        listener.onAttributionReceived(attribution);
    }
}
