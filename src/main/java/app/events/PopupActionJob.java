/*
 * Posts one "Popup Action" analytics event describing a popup interaction. It needs a stored
 * "Popup Action" definition and a registered property for propertyKey, and stops quietly if either
 * is missing. It then follows the same path as the notification analytics job. System properties
 * plus the optional key/value pair are mapped to registered property ids, wrapped in an Event
 * carrying the manager's eventSourceId and campaign ids, and sent through APICalls.postEvent with
 * a PopupActionCallback. create copies all captured fields into a new instance. Failures are
 * logged under "postEventPopUpAction -1", and Unit is returned.
 */
package app.events;


import device.info.DeviceInfo;
import app.entities.EventIdName;
import app.entities.EventPropertyRecord;
import app.model.EventModel;
import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.PopupActionCallback;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.API.APICalls;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.requests.EventProperty;
import com.calvomex.insights.networkservices.requests.EventRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class PopupActionJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final APICalls apiCalls;
    public final String campaignInstanceId;
    public final EventManager manager;
    /**
     * propertyKey must be a property registered for "Popup Action"; an empty propertyValue still
     * sends the event, but without this pair.
     */
    public final String propertyKey, propertyValue;

    public PopupActionJob(String propertyKey, EventManager eventManager, String propertyValue, String campaignInstanceId, APICalls apiCalls, Continuation continuation) {
        super(2, continuation);
        this.propertyKey = propertyKey;
        this.manager = eventManager;
        this.propertyValue = propertyValue;
        this.campaignInstanceId = campaignInstanceId;
        this.apiCalls = apiCalls;
    }

    @Override
    public final Continuation create(Object input, Continuation continuation) {
        return new PopupActionJob(this.propertyKey, this.manager, this.propertyValue, this.campaignInstanceId, this.apiCalls, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PopupActionJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        String value = this.propertyValue;
        String key = this.propertyKey;
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // The event name is fixed, so the first stored "Popup Action" definition supplies the
            // event id for both property lookups and the Event.
            ArrayList eventIdNamesByName = companion.getDatabase().getEventDao().findEventsByName("Popup Action");
            if (eventIdNamesByName.isEmpty()) {
                return unit;
            }
            // This check runs before any properties are built. An unregistered key stops the whole
            // post, even though system properties alone could still have been sent.
            ArrayList propertyByKey = companion.getDatabase().getEventPropertyDao().getPropertyByKey(((EventIdName) eventIdNamesByName.get(0)).id, key);
            if (propertyByKey.isEmpty()) {
                return unit;
            }
            ArrayList properties = new ArrayList();
            Map map = eventManager.getSystemProperties(new EventModel("", EmptyList.INSTANCE));
            Intrinsics.checkNotNullParameter(map, "eventProperties");
            // MapsKt.plus builds a new map in which the popup pair overrides a system property of
            // the same key; for example, {os=android} plus choice=yes gives two entries.
            if (value.length() != 0) {
                LinkedHashMap extraProperties = new LinkedHashMap();
                extraProperties.put(key, value);
                map = MapsKt.plus(map, extraProperties);
            }
            // Only keys registered for the event survive, each mapped to its first record's id.
            // Values go through String.valueOf, so a null becomes "null".
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                ArrayList byKey = EventManager.Companion.getDatabase().getEventPropertyDao().getPropertyByKey(((EventIdName) eventIdNamesByName.get(0)).id, (String) entry.getKey());
                if (!byKey.isEmpty()) {
                    properties.add(new EventProperty(((EventPropertyRecord) byKey.get(0)).id, String.valueOf(map.get(entry.getKey()))));
                }
            }
            String sessionId = SharedPrefs.getSessionId();
            // A missing session id throws here, the catch logs it, and nothing is posted.
            Intrinsics.checkNotNull(sessionId);
            // The source comes from the manager's eventSourceId rather than a caller argument, and
            // the campaign instance id is the one captured at construction.
            Event event = new Event(((EventIdName) eventIdNamesByName.get(0)).id, properties, sessionId, eventManager.eventSourceId, eventManager.getCampaignId(), this.campaignInstanceId);
            String userId = eventManager.userId;
            EventRequest eventRequest = new EventRequest(userId, DeviceInfo.getUniqueDeviceId(CalvomexContext.INSTANCE.getContext()), CollectionsKt.listOf(event));
            APICalls calls = this.apiCalls;
            // The request carries exactly one event. Handling of the server's answer is left to
            // PopupActionCallback, and the job returns immediately.
            calls.postEvent(DeviceInfo.getHeaders(), eventRequest, new PopupActionCallback(eventManager, event));
            return unit;
        } catch (Exception e) {
            eventManager.exceptionLog(e, "postEventPopUpAction -1");
            return unit;
        }
    }
}
