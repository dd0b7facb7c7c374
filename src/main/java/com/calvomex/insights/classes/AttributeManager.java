/*
 * Sends a named attribute value to the backend in the background, but only after two gates: the
 * "Send Attribute" feature status and an API key check. sendAttribute keeps the context, prepares
 * shared preferences through EventManager, builds an Attribute record and launches
 * attributeRecordTask on an IO coroutine with this manager and a new APICalls. Exceptions at each
 * stage are caught and logged, so callers never see a failure.
 */
package com.calvomex.insights.classes;


import android.content.Context;
import android.util.Log;

import app.events.AttributeRecordTaskKt;
import app.store.SharedPrefs;

import com.calvomex.insights.networkservices.API.APICalls;

import device.info.DeviceInfo;


import model.Attribute;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class AttributeManager {

    public final String logTag = AttributeManager.class.getSimpleName();
    public Context context;

    public void sendAttribute(Context context, String attributeName, String attributeValue) {
        try {
            // Stored before the feature check, so the context is kept even when sending turns out
            // to be disabled.
            this.context = context;
            EventManager instance = new EventManager();
            instance.initializeSharePreference(context);
            boolean sendAttributeEnabled = new EventManager().getFeatureStatus("Send Attribute");
            if (!sendAttributeEnabled) {
                Log.v(logTag, "Send Attribute is disabled");
                return;
            }
            DeviceInfo deviceInfoInstance = new DeviceInfo();
            String apiKey;
            try {
                apiKey = SharedPrefs.getApiKey();
            } catch (Exception ex) {
                // A failing key read falls back to an empty key, which goes through validateApiKey
                // below; when that returns false the method ends without sending.
                apiKey = "";
                ExceptionLogger.log(ex, "getHeaders");
            }
            if (!deviceInfoInstance.validateApiKey(apiKey)) {
                return;
            }
            Attribute attributeRecord =
                    new Attribute(
                            attributeName, attributeValue
                    );
            try {
                APICalls apiCall = new APICalls();
                // launch returns at once; the request runs on the IO dispatcher and this method
                // neither waits for nor sees its outcome.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> AttributeRecordTaskKt.attributeRecordTask(this, attributeRecord, apiCall, continuation));
            } catch (Exception e) {
                ExceptionLogger.log(e, "Attribute Record failed -2");

            }
        } catch (Exception e) {
            ExceptionLogger.log(e, "sendAttribute");
        }

    }

    /**
     * Exceptions whose message is null produce no log output.
     */
    public final void exceptionLog(Exception e) {
        if (e.getMessage() != null) {
            Log.d(logTag, "Exception : " + e.getMessage());
        }
    }
}
