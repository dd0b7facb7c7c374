package app.model;

import app.json.JsonMap;

/** A deeplink job's answer: where to send the user, with the data the service gave. */
public final class Deeplink {
    /** Never null; "" when there is no deeplink. */
    public final String destination;
    /** The deeplink data as the service gave it, or null. */
    public final JsonMap data;

    public Deeplink() {
        this("", null);
    }

    private Deeplink(String destination, JsonMap data) {
        this.destination = destination;
        this.data = data;
    }

    /** The destination the data names, else the fallback. from(null, url) gives url. */
    public static Deeplink from(JsonMap data, String fallbackDestination) {
        if (data == null) {
            return new Deeplink(fallbackDestination, null);
        }
        return new Deeplink(data.getString("destination", fallbackDestination), data);
    }
}
