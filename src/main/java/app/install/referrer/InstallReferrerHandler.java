/*
 * Coroutine body that runs once the install referrer client is ready and decides whether to track
 * a one-time "Mobile App Installed" event. create and invoke build a fresh instance for each run,
 * and invokeSuspend does all the work. It logs the referrer details and compares the referrer's
 * install version with the running app version. It keeps an install time and a success flag in
 * SharedPrefs, and resends stored "App Launched" events when any exist. Exceptions from the
 * referrer lookup and the steps that follow are logged through ExceptionLogger, and the body still
 * returns Unit.
 */
package app.install.referrer;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.functions.Function2;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.ReferrerDetails;
import com.calvomex.insights.classes.ExceptionLogger;
import com.calvomex.insights.localrespository.AppDatabase;

import kotlin.coroutines.Continuation;

import kotlin.Unit;

import device.info.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import launch.LaunchEventSender;

import kotlin.ResultKt;

import runtime.DatabaseHolder;
import kotlin.jvm.internal.Intrinsics;

import store.InstallParams;
import app.store.SharedPrefs;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import tracking.EventTracker;

public final class InstallReferrerHandler extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Untyped holder whose client, context and logTag fields invokeSuspend casts to
     * InstallReferrerClient, Context and String.
     */
    public final InstallParams params;
    /**
     * Its database field is cast to AppDatabase to look up stored "App Launched" events.
     */
    public final DatabaseHolder repository;

    public InstallReferrerHandler(InstallParams installParams, DatabaseHolder databaseHolder, Continuation continuation) {
        // Arity 2 matches the two-argument invoke required by Function2.
        super(2, continuation);
        this.params = installParams;
        this.repository = databaseHolder;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        // Ignores obj and copies params and repository into a new instance, so each run starts
        // from fresh coroutine state.
        return new InstallReferrerHandler(this.params, this.repository, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        ((InstallReferrerHandler) create(obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
        // The body has no suspension points, so all work finishes before invoke returns Unit.
        return Unit.INSTANCE;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        Unit unit = Unit.INSTANCE;
        InstallParams installParams = this.params;
        // Rethrows a failure the coroutine was resumed with, before any referrer work starts and
        // outside the logging catch.
        ResultKt.throwOnFailure(obj);
        InstallReferrerClient installReferrerClient;
        try {
            // A client of the wrong type is logged and ends the run without touching SharedPrefs.
            installReferrerClient = (InstallReferrerClient) installParams.client;
        } catch (Exception e) {
            ExceptionLogger.log(e, "onInstallReferrerSetupFinished");
            return unit;
        }
        Context context = (Context) installParams.context;
        String str = (String) installParams.logTag;
        try {
            ReferrerDetails installReferrer = installReferrerClient.getInstallReferrer();
            Intrinsics.checkNotNullExpressionValue(installReferrer, "installReferrerClient.installReferrer");
            String referrerUrl = installReferrer.getInstallReferrer();
            Intrinsics.checkNotNullExpressionValue(referrerUrl, "referrerDetails.installReferrer");
            long referrerClickTimestampSeconds = installReferrer.getReferrerClickTimestampSeconds();
            long installBeginTimestampSeconds = installReferrer.getInstallBeginTimestampSeconds();
            String installVersion = installReferrer.getInstallVersion();
            Log.d("InstallReferrer", "Referrer URL: " + referrerUrl);
            Log.d("InstallReferrer", "Click Time: " + referrerClickTimestampSeconds);
            Log.d("InstallReferrer", "Install Time: " + installBeginTimestampSeconds);
            Log.d("InstallReferrer", "Install Version: " + installVersion);
            Log.d(str, "App Version : " + DeviceInfo.getAppVersion(context));
            // The install event is considered only when the referrer reports an install version
            // equal to the current app version. A null or different version falls through to the
            // reset path below.
            if (installVersion != null) {
                if (Intrinsics.areEqual(DeviceInfo.getAppVersion(context), installVersion)) {
                    // No saved install time means no earlier run has recorded one, so the event is
                    // tracked immediately further down.
                    if (SharedPrefs.isKeyContained("app_install_new_time_calvomex")) {
                        // With the success flag true, the install event is never tracked again;
                        // only stored launch events are resent.
                        if (SharedPrefs.isKeyContained("app_install_success_new_calvomex") && SharedPrefs.getGenericKeyData("app_install_success_new_calvomex")) {
                            List<?> eventsByName = ((AppDatabase) this.repository.database).getEventDao().findEventsByName("App Launched");
                            // A LaunchEventSender is created only when at least one "App Launched"
                            // event is stored; an empty result skips it.
                            if (!eventsByName.isEmpty()) {
                                new LaunchEventSender(context, 1).send();
                            }
                            Log.d(str, "App installed event already captured");
                            return unit;
                        }
                        DeviceInfo deviceInfo = new DeviceInfo();
                        String savedInstallTime = SharedPrefs.getGenericKeyDataString("app_install_new_time_calvomex");
                        Intrinsics.checkNotNull(savedInstallTime);
                        // With a saved time and the success flag false or missing, the event is
                        // tracked again only if getTimeDifference reports more than 2. Saving the
                        // current time afterwards restarts that wait.
                        if (deviceInfo.getTimeDifference(0, savedInstallTime) > 2) {
                            EventTracker.INSTANCE.track("Mobile App Installed", new InstallEventCallback(installParams, 0));
                            SharedPrefs.saveGenericString("app_install_new_time_calvomex", currentDateAndTime());
                            Log.d(str, "App installed event called");
                        }
                        return unit;
                    }
                    // First time with a matching version: track the event, save the current time
                    // and store false in the success flag. While the flag stays false, later runs
                    // with the same version go through the time-difference check above.
                    EventTracker.INSTANCE.track("Mobile App Installed", new InstallEventCallback(installParams, 1));
                    SharedPrefs.saveGenericString("app_install_new_time_calvomex", currentDateAndTime());
                    SharedPrefs.saveGenericBoolean("app_install_success_new_calvomex", false);
                    Log.d(str, "App installed event called");
                    List<?> launchEvents = ((AppDatabase) this.repository.database).getEventDao().findEventsByName("App Launched");
                    if (!launchEvents.isEmpty()) {
                        new LaunchEventSender(context, 1).send();
                    }
                    return unit;
                }
            }
            // For a null or mismatched install version, saves the current time and sets the
            // success flag true, so later runs with a matching version skip tracking while the
            // flag stays true.
            Log.d(str, "First installed version is different from current version");
            String currentDateAndTime2 = currentDateAndTime();
            SharedPrefs.saveGenericString("app_install_new_time_calvomex", currentDateAndTime2);
            SharedPrefs.saveGenericBoolean("app_install_success_new_calvomex", true);
            List<?> launchEvents = ((AppDatabase) this.repository.database).getEventDao().findEventsByName("App Launched");
            if (!launchEvents.isEmpty()) {
                new LaunchEventSender(context, 1).send();
            }
            return unit;
        } catch (Exception e) {
            ExceptionLogger.log(e, "onInstallReferrerSetupFinished");
            return unit;
        }
    }

    // Current local time as "yyyy-MM-dd HH:mm:ss", or "" when formatting fails.
    private static String currentDateAndTime() {
        String formattedDateTime;
        try {
            Date time = Calendar.getInstance().getTime();
            // Uses the default locale and time zone, and HH is a 24-hour clock, so three in the
            // afternoon is stored as 15.
            formattedDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(time);
            Intrinsics.checkNotNullExpressionValue(formattedDateTime, "formattedDateTime");
        } catch (Exception e) {
            ExceptionLogger.log(e, "getCurrentDateAndTime");
            formattedDateTime = "";
        }
        return formattedDateTime;
    }
}
