/*
 * Reacts to each activity lifecycle event of the application to keep SDK state current. Start and
 * stop adjust a counter on the shared CalvomexSDK that decides when the app has left the
 * foreground, and pause, resume, start and stop write a foreground flag to SharedPrefs. On each
 * resume the activity becomes the stored CalvomexContext. Deep links and intent extras may mark a
 * notification click and hand the customer instance id to NotificationHandler. A viewed
 * notification is posted as an event, first-launch and repeat-launch tracking run, and a device
 * info task may be started.
 */
package com.calvomex.insights.classes;

import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.CoroutineScopeKt;

import startup.AppLauncher;

import notifications.NotificationHandler;

import launch.LaunchPayload;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import store.SessionTracker;
import app.store.SharedPrefs;

import device.info.DeviceInfo;
import device.DeviceInfoTask;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import state.AppState;

import flags.InstallFlags;

import tracking.EventTracker;

public final class CalvomexLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public final Application application;
    public final CalvomexSDK sdk;

    public CalvomexLifecycleCallbacks(CalvomexSDK calvomexSDK, Application application) {
        this.sdk = calvomexSDK;
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(this.sdk.logTag, "Activity Destroyed");
        // The destroyed activity is not kept as the stored context; the next resume sets its own.
        if (CalvomexContext.context == activity) {
            CalvomexContext.INSTANCE.setContext(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            // Pausing writes background even when another activity of the app follows; the next
            // start or resume writes foreground again.
            SharedPrefs.saveGenericString("is_app_foreground_calvomex", "app_background");
        } catch (Exception e) {
            EventManager instance = new EventManager();
            instance.exceptionLog(e, activity + " " + e + " onActivityPaused");
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String message;
        try {

            Log.d(this.sdk.logTag, "Activity Resumed");
            // The resumed activity becomes the stored context and marks CalvomexContext as
            // initialised.
            CalvomexContext.INSTANCE.init(activity);
            SharedPrefs.saveGenericString("is_app_foreground_calvomex", "app_foreground");
            if (activity.getIntent() != null) {
                if (activity.getIntent().getData() != null) {
                    Uri data = activity.getIntent().getData();
                    if (data != null) {
                        Log.d("DeepLink", "Deep link URI: " + data);
                        data.getQueryParameter("cInstanceId");
                        // Whether a deep link counts as a notification click depends only on the
                        // stored "is_deep_present_calvomex" flag, not on the URI.
                        if (SharedPrefs.isKeyContained("is_deep_present_calvomex")) {
                            if (SharedPrefs.getGenericKeyData("is_deep_present_calvomex")) {
                                Log.d("DeepLink", "Received Deep link");
                                SharedPrefs.saveGenericBoolean("is_notification_clicked_calvomex", true);
                            }
                        } else {
                            message = "calvomexInstanceId not found in the deep link";
                            Log.d("DeepLink", message);
                        }
                    } else {
                        message = "No deep link found";
                        Log.d("DeepLink", message);
                    }
                }
            }

            // All three must hold: the click flag key and the customer id key exist and the stored
            // click flag is true, whether it was set by the deep link above or by an earlier
            // resume.
            if (SharedPrefs.isKeyContained("is_notification_clicked_calvomex") && SharedPrefs.isKeyContained("customer_instance_id_calvomex") && SharedPrefs.getGenericKeyData("is_notification_clicked_calvomex")) {
                NotificationHandler notificationHandler = new NotificationHandler();
                Context applicationContext = activity.getApplicationContext();
                String customerInstanceId = SharedPrefs.getCustomerInstanceId();
                // Throws when the key exists but the stored id is null; the outer catch logs it
                // and the rest of this resume is skipped.
                Intrinsics.checkNotNull(customerInstanceId);
                notificationHandler.handle(applicationContext, customerInstanceId);
            }
            Intent intent = activity.getIntent();
            // Independent of the block above, so a single resume can call NotificationHandler
            // twice.
            if (intent != null && activity.getIntent().hasExtra("")) {
                SharedPrefs.saveGenericBoolean("is_notification_clicked_calvomex", true);
                Log.v(this.sdk.logTag, String.valueOf(activity.getIntent().getStringExtra("")));

                NotificationHandler notificationHandler = new NotificationHandler();
                Context applicationContext = activity.getApplicationContext();
                notificationHandler.handle(applicationContext, String.valueOf(activity.getIntent().getStringExtra("")));
            }

            if (SharedPrefs.isKeyContained("is_notification_viewed_calvomex")) {
                Boolean isNotificationViewed = SharedPrefs.isNotificationViewed();
                Intrinsics.checkNotNull(isNotificationViewed);
                // The view event is posted on each resume that finds the stored flag true.
                if (isNotificationViewed.booleanValue()) {
                    String TAG = Reflection.getOrCreateKotlinClass(CalvomexSDK.class).getSimpleName();
                    Context applicationContext = activity.getApplicationContext();
                    String customerInstanceId = SharedPrefs.getCustomerInstanceId();
                    Intrinsics.checkNotNull(customerInstanceId);
                    try {

                        Log.d(TAG, "Notification View Called CustomerInstanceId ".concat(customerInstanceId));
                        new EventManager().postEventInternal("Notification Viewed", "", "view", "", applicationContext, customerInstanceId);
                    } catch (Exception e) {

                        // A failed post is only logged, so launch tracking below still runs.
                        ExceptionLogger.log(e, "postNotificationView");
                    }
                }
            }
            // Runs on each resume until both keys have been stored, so these first-launch steps
            // repeat while either key is missing.
            if (!SharedPrefs.isKeyContained("app_install_success_new_calvomex") || !SharedPrefs.isKeyContained("app_launch_time_calvomex")) {
                new SessionTracker(activity).track();
                new AppLauncher(activity, 1).start();
            }
            if (SharedPrefs.isKeyContained("app_install_success_new_calvomex") && SharedPrefs.getGenericKeyData("app_install_success_new_calvomex") && SharedPrefs.isKeyContained("app_launch_time_calvomex")) {
                DeviceInfo deviceInfo = new DeviceInfo();
                String lastLaunchTime = SharedPrefs.getGenericKeyDataString("app_launch_time_calvomex");
                Intrinsics.checkNotNull(lastLaunchTime);
                // A difference above 4 counts as a new launch, e.g. 5 passes and 4 does not; a set
                // AppState.launchHandled suppresses it.
                if (deviceInfo.getTimeDifference(0, lastLaunchTime) > 4L && !AppState.launchHandled) {
                    EventTracker.INSTANCE.track("App Launched", new LaunchPayload(5, activity));
                    String launchedAt = "";
                    try {

                        // The same pattern is used on each save; if formatting fails, the empty
                        // string from above is saved instead.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        Date time = Calendar.getInstance().getTime();
                        String format = simpleDateFormat.format(time);
                        launchedAt = format;
                    } catch (Exception e) {

                        ExceptionLogger.log(e, "getCurrentDateAndTime");
                    }
                    SharedPrefs.saveGenericString("app_launch_time_calvomex", launchedAt);
                }
            }
            String logTag = this.sdk.logTag;
            String launchedStatus = SharedPrefs.getGenericKeyDataString("app_launched_status_calvomex");
            Log.d(logTag, launchedStatus != null ? launchedStatus : "No Value");
            Log.d(this.sdk.logTag, "Application Instance Exist = ".concat(AppState.instanceExist));
            // Only a resume that finds "Y" can start the task, and InstallFlags.launched is set
            // before launching, so the task is not started again while that flag stays true.
            if (AppState.instanceExist.equals("Y")) {
                Context applicationContext = this.application.getApplicationContext();
                try {
                    if (!InstallFlags.launched && AppState.instanceExist.equals("Y")) {
                        InstallFlags.launched = true;
                        // Uses a new scope with its own Job on the IO dispatcher, not tied to the
                        // activity, and passes the application context rather than the activity.
                        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getIO())), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DeviceInfoTask(applicationContext, null));
                    }
                } catch (Exception unused) {
                    // Failures while starting the device info task are ignored.
                }
            }
            // Reset on each resume that gets this far, so "Y" is acted on only by the first resume
            // after it is set; an exception earlier in the method skips this reset.
            AppState.instanceExist = "N";
        } catch (Exception e) {
            EventManager instance = new EventManager();
            instance.exceptionLog(e, activity + " " + e + " onActivityResumed");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        Log.d(this.sdk.logTag, "Activity onActivitySaveInstanceState");

    }

    @Override
    public void onActivityStarted(Activity activity) {
        try {
            // Paired with the decrement in onActivityStopped, so the counter equals the number of
            // started but not yet stopped activities.
            this.sdk.startedActivityCount = this.sdk.startedActivityCount + 1;
            Log.d(this.sdk.logTag, "Activity started");
            SharedPrefs.saveGenericString("is_app_foreground_calvomex", "app_foreground");
        } catch (Exception e) {
            EventManager instance = new EventManager();
            instance.exceptionLog(e, activity + " " + e + " onActivityStarted");
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        this.sdk.startedActivityCount = this.sdk.startedActivityCount - 1;
        this.sdk.changingConfigurations = activity.isChangingConfigurations();
        // Backgrounding needs both a zero count and a stop that is not part of a configuration
        // change; e.g. rotating the only activity brings the count to 0 but
        // isChangingConfigurations is true, so nothing is written.
        if (this.sdk.startedActivityCount == 0 && !this.sdk.changingConfigurations) {
            SharedPrefs.saveGenericString("is_app_foreground_calvomex", "app_background");
            CalvomexSDK.onAppBackgrounded(this.sdk, activity);
            Log.d(this.sdk.logTag, "Activity Stopped");
        }
        Log.d(this.sdk.logTag, "Activity Stopped " + this.sdk.startedActivityCount);
    }
}
