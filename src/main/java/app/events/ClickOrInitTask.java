/*
 * Runnable that, depending on mode, either reports a pop-up interaction or runs the start-up
 * sequence. In modes 0 to 2, argument is a button id. The three-argument constructor fixes mode at
 * 3, so that form always takes the start-up branch, where argument is the API key. Start-up reads
 * the stored foreground state and may stop there. Otherwise it launches three coroutines, checks
 * the Register Api feature flag, stores and validates the key, opens the database, and finally
 * validates the brand, posts identification or continues after identification, depending on stored
 * values.
 */
package app.events;

import android.content.Context;
import android.util.Log;

import app.database.DatabaseProvider;
import state.AppState;
import app.store.SharedPrefs;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import device.info.DeviceInfo;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Modes 0-2 post a pop-up action event; any other mode runs the SDK initialization.
 */
public final class ClickOrInitTask implements Runnable {

    /**
     * Selects the branch in run(): 0, 1 and 2 choose the pop-up label, and any other value runs
     * start-up.
     */
    public final int mode;
    public final EventManager manager;
    /**
     * A button id in modes 0 to 2 and an API key in every other mode.
     */
    public final String argument;
    public final Context context;

    public ClickOrInitTask(EventManager manager, Context context, String string) {
        this.mode = 3;
        this.manager = manager;
        this.context = context;
        this.argument = string;
    }

    @Override
    public final void run() {
        String string = this.argument;
        Context context = this.context;
        EventManager manager = this.manager;
        switch (this.mode) {
            case 0:
            // checkNotNullParameter throws, naming the given parameter, when the value is null.
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(string, "$buttonId");
            // Label and action by mode: 0 is "Close Click" with "close", 1 is "Image Click" with
            // "click", 2 is "Button Click" with "click".
            manager.postPopUpActionEvent("Close Click", "close", string, context);
            return;
            case 1:
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(string, "$buttonId");
            manager.postPopUpActionEvent("Image Click", "click", string, context);
            return;
            case 2:
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(string, "$buttonId");
            manager.postPopUpActionEvent("Button Click", "click", string, context);
            return;
            default:
            EventManager.Companion companion4 = EventManager.Companion;
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(context, "$context");
            Intrinsics.checkNotNullParameter(string, "$apiKey");
            // Preferences must be initialized before any of the SharedPrefs reads below.
            manager.initializeSharePreference(context);
            // Background stores launched status "NO" and stops. Foreground stores "YES", sets
            // foregroundFlag "N" and continues. Not-initialized stores "NO", sets the flag "Y" and
            // stops. Any other value, including a missing one, continues without writing a
            // launched status.
            if (Intrinsics.areEqual(SharedPrefs.getGenericKeyDataString("is_app_foreground_calvomex"), "app_background")) {
                Log.d(manager.logTag, "App is in background");
                SharedPrefs.saveGenericString("app_launched_status_calvomex", "NO");
                return;
            } else if (Intrinsics.areEqual(SharedPrefs.getGenericKeyDataString("is_app_foreground_calvomex"), "app_foreground")) {
                Log.d(manager.logTag, "App is in foreground");
                SharedPrefs.saveGenericString("app_launched_status_calvomex", "YES");
                AppState.foregroundFlag = "N";
            } else if (Intrinsics.areEqual(SharedPrefs.getGenericKeyDataString("is_app_foreground_calvomex"), "app_not_initialize")) {
                Log.d(manager.logTag, "App life cycle not initialized");
                SharedPrefs.saveGenericString("app_launched_status_calvomex", "NO");
                AppState.foregroundFlag = "Y";
                return;
            }
            SharedPrefs.saveAppPushNotificationStatus(false);
            // When more than 5 units, as measured by getTimeDifference, have passed since the
            // stored launch time, appLaunched is reset to false.
            if (SharedPrefs.isKeyContained("app_launch_time_calvomex")) {
                DeviceInfo deviceInfo = new DeviceInfo();
                String launchTime = SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex");
                Intrinsics.checkNotNull(launchTime);
                if (deviceInfo.getTimeDifference(0, launchTime) > 5) {
                    AppState.appLaunched = false;
                }
            }
            if (SharedPrefs.isKeyContained("app_launch_time_calvomex")) {
                DeviceInfo deviceInfo = new DeviceInfo();
                String launchTime = SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex");
                Intrinsics.checkNotNull(launchTime);
                if (deviceInfo.getTimeDifference(0, launchTime) > 5) {
                    AppState.appLaunched = false;
                }
            }
            // The three launches do not wait for one another or for this method. The start-up and
            // system-events tasks run on the main dispatcher and the queue task runs on IO, each
            // in a new scope.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> AppStartupTaskKt.appStartupTask(manager, context, continuation));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> LaunchQueueWithContextTaskKt.launchQueueWithContextTask(manager, context, continuation));
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> SystemEventsClearTaskKt.systemEventsClearTask(manager, continuation));
            // Feature flags are reset to their defaults before "Register Api" is read. If it is
            // disabled, the manager only gets the context and callBeforeAPISuccess, which skips
            // key storage, the database and brand checks.
            manager.setDefaultFeatureStatus();
            if (!manager.getFeatureStatus("Register Api")) {
                Log.v(manager.logTag, "Register Api is disabled");
                manager.context = context;
                manager.callBeforeAPISuccess();
                return;
            }
            manager.setDefaultFeatureStatus();
            if (!manager.getFeatureStatus("Register Api")) {
                Log.v(manager.logTag, "Register Api is disabled");
                manager.context = context;
                manager.callBeforeAPISuccess();
                return;
            }
            SharedPrefs.saveApiKeyStatus(true);
            SharedPrefs.saveApiKey(string);
            manager.context = context;
            SharedPrefs.saveApiKeyStatus(true);
            SharedPrefs.saveApiKey(string);
            manager.context = context;
            // The key is read back from preferences rather than taken from argument, so validation
            // sees the stored value.
            manager.apiKey = SharedPrefs.getApiKey();
            Log.d("API Key Status", new DeviceInfo().validateApiKey(manager.apiKey) + "");
            // An invalid key ends start-up here, after the status log.
            if (!new DeviceInfo().validateApiKey(manager.apiKey)) {
                return;
            }
            manager.apiKey = SharedPrefs.getApiKey();
            Log.d("API Key Status", new DeviceInfo().validateApiKey(manager.apiKey) + "");
            if (!new DeviceInfo().validateApiKey(manager.apiKey)) {
                return;
            }
            DatabaseProvider provider = AppDatabase.provider;
            companion4.setDatabase(provider.getInstance(context));
            Log.d(manager.logTag, "Database name = calvomex-database" + context.getPackageName());
            // The stored database name is a fixed prefix followed by the application package name.
            SharedPrefs.saveDbName("calvomex-database" + context.getPackageName());
            companion4.setDatabase(provider.getInstance(context));
            Log.d(manager.logTag, "Database name = calvomex-database" + context.getPackageName());
            SharedPrefs.saveDbName("calvomex-database" + context.getPackageName());
            // If the key is missing, false is stored and validateBrand runs. If it is stored as
            // false, validateBrand runs. If it is true with a non-empty identification id,
            // continueAfterIdentification runs; if true with a null or empty id,
            // postIdentification runs.
            if (SharedPrefs.isKeyContained("validate_brand_calvomex")) {
                if (SharedPrefs.getGenericKeyData("validate_brand_calvomex")) {
                    String identifier = SharedPrefs.getIdentificationId();
                    if (identifier != null && identifier.length() != 0) {
                        manager.continueAfterIdentification();
                    } else {
                        Log.d(manager.logTag, " Post Identification Called");
                        manager.postIdentification();
                    }
                } else {
                    manager.validateBrand();
                }
            } else {
                SharedPrefs.saveGenericBoolean("validate_brand_calvomex", false);
                manager.validateBrand();
            }
            return;
        }
    }

    /**
     * Lets the caller pick the mode, for example 0 to 2 for pop-up clicks.
     */
    public ClickOrInitTask(EventManager manager, String string, Context context, int n) {
        this.mode = n;
        this.manager = manager;
        this.argument = string;
        this.context = context;
    }
}
