package app.events;

import J4.u0_2;

import device.info.DeviceInfo;
import app.entities.EventIdName;
import app.entities.EventPropertyRecord;
import app.models.EventModel;
import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.EventManager$postEventPopUpAction$launch$2$1;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.API.APICalls;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.requests.EventProperty;
import com.calvomex.insights.networkservices.requests.EventRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Coroutine that posts a "Popup Action" event with the given key/value alongside the system
 * properties.
 */
public final class PopupActionJob extends l8.g_2 implements r8.p_2 {
    public final APICalls apiCalls;
    public final String campaignInstanceId;
    public final EventManager manager;
    public final String propertyKey, propertyValue;

    public PopupActionJob(String propertyKey, EventManager eventManager, String propertyValue, String campaignInstanceId, APICalls apiCalls, j8.f_2 continuation) {
        super(2, continuation);
        this.propertyKey = propertyKey;
        this.manager = eventManager;
        this.propertyValue = propertyValue;
        this.campaignInstanceId = campaignInstanceId;
        this.apiCalls = apiCalls;
    }

    @Override
    public final j8.f_2 create(Object input, j8.f_2 continuation) {
        return new PopupActionJob(this.propertyKey, this.manager, this.propertyValue, this.campaignInstanceId, this.apiCalls, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PopupActionJob) create((B8.v_2) scope, (j8.f_2) completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        h8.l_2 unit = h8.l_2.a;
        String value = this.propertyValue;
        String key = this.propertyKey;
        EventManager eventManager = this.manager;
        u0_2.m(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            ArrayList eventIdNamesByName = companion.getDatabase().getEventDao().findEventsByName("Popup Action");
            // Both the event and the given key must be registered locally, or nothing is sent.
            if (eventIdNamesByName.isEmpty()) {
                return unit;
            }
            ArrayList propertyByKey = companion.getDatabase().getEventPropertyDao().getPropertyByKey(((EventIdName) eventIdNamesByName.get(0)).id, key);
            // This check applies even when value is empty, although the key then does not appear
            // in the sent properties.
            if (propertyByKey.isEmpty()) {
                return unit;
            }
            ArrayList properties = new ArrayList();
            Map map = EventManager.access$getSystemProperties(eventManager, new EventModel("", i8.q_2.a));
            s8.i_2.f(map, "eventProperties");
            // The key/value is merged in only when value is non-empty.
            if (value.length() != 0) {
                LinkedHashMap extraProperties = new LinkedHashMap();
                extraProperties.put(key, value);
                map = i8.t_2.A(map, extraProperties);
            }
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Only keys registered for "Popup Action" survive this loop. The first matching
                // record's id is used, and the value is sent as its string form.
                ArrayList byKey = EventManager.Companion.getDatabase().getEventPropertyDao().getPropertyByKey(((EventIdName) eventIdNamesByName.get(0)).id, (String) entry.getKey());
                if (!byKey.isEmpty()) {
                    properties.add(new EventProperty(((EventPropertyRecord) byKey.get(0)).id, String.valueOf(map.get(entry.getKey()))));
                }
            }
            String sessionId = SharedPrefs.getSessionId();
            s8.i_2.c(sessionId);
            // The origin is the manager's eventSourceId rather than a caller-supplied value.
            Event event = new Event(((EventIdName) eventIdNamesByName.get(0)).id, properties, sessionId, eventManager.eventSourceId, eventManager.getCampaignId(), this.campaignInstanceId);
            String userId = eventManager.userId;
            s8.p_2.a(DeviceInfo.class).b();
            EventRequest eventRequest = new EventRequest(userId, DeviceInfo.getUniqueDeviceId(CalvomexContext.INSTANCE.getContext()), e2.i_2.f(event));
            APICalls calls = this.apiCalls;
            s8.p_2.a(DeviceInfo.class).b();
            // The request holds a single event, sent with the device headers.
            calls.postEvent(DeviceInfo.getHeaders(), eventRequest, new EventManager$postEventPopUpAction$launch$2$1(eventManager, event));
            return unit;
        } catch (Exception e) {
            eventManager.exceptionLog(e, "postEventPopUpAction -1");
            return unit;
        }
    }
}
