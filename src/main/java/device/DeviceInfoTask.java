/*
 * Runs as a Kotlin suspend lambda. invoke builds a fresh instance through create, then calls
 * invokeSuspend, which does all its work in one pass without suspending. The state it shares lives
 * in SharedPrefs: the stored push token and the "token captured" flag. The network call's outcome
 * arrives later through an APICallBack, after invokeSuspend has already returned Unit.
 */
package device;

import android.content.Context;
import android.util.Log;

import app.store.SharedPrefs;

import com.calvomex.insights.classes.ExceptionLogger;
import com.calvomex.insights.networkservices.API.APICallBack;
import com.calvomex.insights.networkservices.API.APICalls;
import com.calvomex.insights.networkservices.requests.AppDeviceTokenRequest;
import com.calvomex.insights.networkservices.responses.AddDeviceTokenResponse;

import device.info.DeviceInfo;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * Coroutine the lifecycle callbacks run once per process. It collects the device's id and, when a
 * push token is stored that the backend has not captured yet, registers the token with the backend
 * and marks it captured.
 */
public final class DeviceInfoTask extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Kept so that create can pass it on to each new instance.
     */
    public final Context context;

    /**
     * Arity 2 matches the (scope, continuation) pair that Function2 receives.
     */
    public DeviceInfoTask(Context context, Continuation continuation) {
        super(2, continuation);
        this.context = context;
    }

    @Override
    public final Continuation create(Object input, Continuation continuation) {
        // Each start gets its own instance, so no coroutine state carries over between runs.
        return new DeviceInfoTask(this.context, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // The casts throw ClassCastException unless a scope and a continuation are passed. The
        // Unit handed to invokeSuspend is only the initial resume value.
        return ((DeviceInfoTask) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure rather than a value.
        ResultKt.throwOnFailure(result);
        try {
            String deviceId = DeviceInfo.getUniqueDeviceId(this.context);
            String token = SharedPrefs.getFirebaseToken();
            Log.d("DeviceInfoTask", "Device " + deviceId + ", push token captured: " + SharedPrefs.isAppPushTokenSuccessful());
            // No request is made when the token is null or empty, or is already captured. For
            // example, an empty token string returns at once.
            if (token == null || token.isEmpty() || SharedPrefs.isAppPushTokenSuccessful()) {
                return Unit.INSTANCE;
            }
            // The customer id may still be null when no identification has happened.
            AppDeviceTokenRequest request = new AppDeviceTokenRequest(token, deviceId, SharedPrefs.getCustomerId());
            new APICalls().postDeviceToken(DeviceInfo.getHeaders(), request, new APICallBack<AddDeviceTokenResponse>() {
                @Override
                public void onSuccess(AddDeviceTokenResponse body) {
                    // The flag is set only here, so after a failed call it stays false and the
                    // next run of the task tries again.
                    SharedPrefs.saveAppPushNotificationStatus(true);
                    Log.d("DeviceInfoTask", "Push token registered");
                }

                @Override
                public void onError(String message) {
                    // Failures are only logged; the captured flag is left unchanged.
                    Log.d("DeviceInfoTask", "Push token registration failed: " + message);
                }
            });
        } catch (Exception e) {
            // Any exception from the id lookup, the prefs or starting the call is logged. The
            // coroutine still completes normally.
            ExceptionLogger.log(e, "DeviceInfoTask");
        }
        return Unit.INSTANCE;
    }
}
