package app.instance;

import android.content.Context;
import android.os.Handler;

/** Facts about this process and launch that the deeplink jobs read. */
public final class InstanceState {
    public final Context context;
    public final String appId;
    /** The app id used when running as an instant app. */
    public final String instantAppId;
    public final long launchTime;
    public final boolean instantAppsEnabled;
    /** Where job listeners are notified (the app's main thread). */
    public final Handler dispatcher;
    private final boolean instantApp;

    public InstanceState(Context context, String appId, String instantAppId, long launchTime,
            boolean instantApp, boolean instantAppsEnabled, Handler dispatcher) {
        this.context = context;
        this.appId = appId;
        this.instantAppId = instantAppId;
        this.launchTime = launchTime;
        this.instantApp = instantApp;
        this.instantAppsEnabled = instantAppsEnabled;
        this.dispatcher = dispatcher;
    }

    public boolean isInstantApp() {
        return instantApp;
    }
}
