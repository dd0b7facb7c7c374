package app.payload;

import android.net.Uri;

import providers.ClientFactory;

/**
 * The kinds of payload the tracker sends, each to its endpoint under the backend's base URL (the
 * setting ClientFactory.BASE_URL_PROPERTY). CONSENT_EXEMPT is no endpoint: set up as a payload
 * type, it lets payloads go out without consent.
 */
public enum PayloadType {
    Smartlink("tracker/smartlink"),
    Click("tracker/click"),
    IdentityLink("tracker/identity_link"),
    Update("tracker/update"),
    Attribution("tracker/attribution"),
    CONSENT_EXEMPT(null);

    private final String path;

    PayloadType(String path) {
        this.path = path;
    }

    public Uri getUrl() {
        if (path == null) {
            return Uri.EMPTY;
        }
        return Uri.parse(ClientFactory.baseUrl() + path);
    }
}
