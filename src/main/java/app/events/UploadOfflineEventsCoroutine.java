/*
 * Suspend lambda that runs one pass of the offline upload. It reads every stored record event from
 * EventManager's database. When none remain it stops the periodic pass; otherwise it sends them
 * all in one network request. The records are joined into a JSON array, parsed to an event list,
 * and wrapped with the customer id from SharedPrefs and the device id into an EventRequest for
 * manager.postEventNetworkCall. Any exception is logged through manager.exceptionLog, and the
 * coroutine still completes with Unit.
 */
package app.events;


import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.OfflineUploadPass;
import com.calvomex.insights.classes.OfflineEventListType;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.requests.EventRequest;

import app.store.SharedPrefs;
import device.info.DeviceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import app.network.NetworkClient;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class UploadOfflineEventsCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    /**
     * Runnable posted on manager.handler, kept here so an empty queue can remove its pending
     * callbacks.
     */
    public final OfflineUploadPass uploadTask;

    public UploadOfflineEventsCoroutine(EventManager manager, OfflineUploadPass uploadTask, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.uploadTask = uploadTask;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new UploadOfflineEventsCoroutine(this.manager, this.uploadTask, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UploadOfflineEventsCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        EventManager manager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Nothing left to upload: stop the periodic upload task.
            if (companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                manager.handler.removeCallbacks(this.uploadTask);
                // The manager's flag is cleared along with removing the callbacks, so both show
                // that no pass is scheduled.
                manager.setHandlerAdded(false);
                return unit;
            }
            // Fetched again after the emptiness check; this list is the one joined and sent.
            ArrayList list = companion.getDatabase().getRecordEventDao().getAll();
            if (!list.isEmpty()) {
                Log.d(manager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
                // The records' JSON objects are joined into one array and read back with the list
                // type to get the request's event list.
                String json = "[" + TextUtils.join(",", list) + "]";
                if (!list.isEmpty()) {
                    Type type = new OfflineEventListType().getType();
                    // The parsed value is cast to List without checking its elements.
                    Object parsed = new NetworkClient(3).fromJson(json, type);
                    List events = (List) parsed;
                    CalvomexContext context = CalvomexContext.INSTANCE;
                    // Preferences are set up from the shared context before the customer id is
                    // read from them.
                    manager.initializeSharePreference(context.getContext());
                    String customerId = SharedPrefs.getCustomerId();
                    // A missing customer id throws here, and the catch below logs it, so the pass
                    // sends nothing.
                    Intrinsics.checkNotNull(customerId);
                    String deviceId = DeviceInfo.getDeviceId(context.getContext());
                    EventRequest request = new EventRequest(customerId, deviceId, events);
                    Context managerContext = manager.context;
                    // A null manager context takes the same path: thrown, logged, nothing sent.
                    Intrinsics.checkNotNull(managerContext);
                    // Nothing in this method deletes the uploaded records from the database.
                    manager.postEventNetworkCall(request, false, managerContext, null);
                }
            }
        } catch (Exception e) {
            manager.exceptionLog(e, "uploadOfflineEvents - 2");
        }
        return unit;
    }
}
