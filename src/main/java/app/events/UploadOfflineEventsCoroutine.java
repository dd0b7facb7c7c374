package app.events;

import J4.u0_2;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.EventManager$uploadOfflineEvents$1;
import com.calvomex.insights.classes.EventManager$uploadOfflineEvents$1$run$1$listType$1;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.requests.EventRequest;

import app.store.SharedPrefs;
import device.info.DeviceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One upload pass over the stored offline events, run as a coroutine.
 */
public final class UploadOfflineEventsCoroutine extends l8.g_2 implements r8.p_2 {
    public final EventManager manager;
    public final EventManager$uploadOfflineEvents$1 uploadTask;

    public UploadOfflineEventsCoroutine(EventManager manager, EventManager$uploadOfflineEvents$1 uploadTask, j8.f_2 completion) {
        super(2, completion);
        this.manager = manager;
        this.uploadTask = uploadTask;
    }

    @Override
    public final j8.f_2 create(Object value, j8.f_2 completion) {
        return new UploadOfflineEventsCoroutine(this.manager, this.uploadTask, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((UploadOfflineEventsCoroutine)this.create(scope, (j8.f_2)completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h8.l_2 unit = h8.l_2.a;
        EventManager manager = this.manager;
        u0_2.m(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Nothing left to upload: stop the periodic upload task.
            if (companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                manager.handler.removeCallbacks(this.uploadTask);
                // handlerAdded is cleared together with removing the callback, so the flag and the
                // handler stay in step.
                EventManager.access$setHandlerAdded$p(manager, false);
                return unit;
            }
            ArrayList list = companion.getDatabase().getRecordEventDao().getAll();
            if (!list.isEmpty()) {
                Log.d(manager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
                // The records are written to JSON and read back with the list type to get the
                // request's event list.
                String json = new A0.p_2(3).m(list);
                if (!list.isEmpty()) {
                    Type type = new EventManager$uploadOfflineEvents$1$run$1$listType$1().getType();
                    // Quotes are blanked out and then all spaces removed before parsing.
                    if (z8.m_2.K(json, '"', false, 2) >= 0) {
                        String replaced = json.replace('"', ' ');
                        json = z8.m_2.O(replaced, " ", "");
                    }
                    Object parsed = new A0.p_2(3).g(json, type);
                    List events = (List) parsed;
                    CalvomexContext context = CalvomexContext.INSTANCE;
                    manager.initializeSharePreference(context.getContext());
                    String customerId = SharedPrefs.getCustomerId();
                    s8.i_2.c(customerId);
                    s8.p_2.a(DeviceInfo.class).b();
                    String deviceId = DeviceInfo.getDeviceId(context.getContext());
                    EventRequest request = new EventRequest(customerId, deviceId, events);
                    Context managerContext = manager.context;
                    s8.i_2.c(managerContext);
                    // The request carries the stored customer id and the device id read just
                    // before.
                    EventManager._access$postEventNetworkCall(manager, request, false, managerContext, null);
                }
            }
        } catch (Exception e) {
            // Any failure in the pass is logged under this label, and the coroutine still
            // completes normally.
            manager.exceptionLog(e, "uploadOfflineEvents - 2");
        }
        return unit;
    }
}
