package app.listener;

import app.model.Deeplink;

/** The app's listener for the result of a deeplink job. */
public interface DeeplinkCallback {
    void onDeeplink(Deeplink deeplink);
}
