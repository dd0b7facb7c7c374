/*
 * Builds and posts one analytics event for a notification interaction. The event whose name is
 * eventName is looked up locally. The manager's system properties, plus key mapped to value when
 * value is non-empty, are matched to the property ids registered for that event. The result is
 * wrapped in an Event and a single-event EventRequest and handed to APICalls.postEvent. The
 * response goes to a NotificationEventCallback holding the request, manager and event. create
 * copies every captured field into a new instance. Any failure is logged under
 * "postEventPopUpAction", and the job returns Unit.
 */
package app.events;


import android.util.Log;

import device.info.DeviceInfo;
import app.entities.EventIdName;
import app.entities.EventPropertyRecord;
import app.model.EventModel;
import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.NotificationEventCallback;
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

public final class NotificationAnalyticsJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final APICalls apiCalls;
    public final String campaignInstanceId;
    public final EventManager manager;
    /**
     * key and value form one optional extra property. origin fills the Event slot that
     * PopupActionJob fills with the manager's eventSourceId.
     */
    public final String eventName, value, key, origin;

    public NotificationAnalyticsJob(EventManager eventManager, String eventName, String value, String key, String origin, String campaignInstanceId, APICalls apiCalls, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
        this.eventName = eventName;
        this.value = value;
        this.key = key;
        this.origin = origin;
        this.campaignInstanceId = campaignInstanceId;
        this.apiCalls = apiCalls;
    }

    @Override
    public final Continuation create(Object input, Continuation continuation) {
        return new NotificationAnalyticsJob(this.manager, this.eventName, this.value, this.key, this.origin, this.campaignInstanceId, this.apiCalls, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((NotificationAnalyticsJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Unit unit = Unit.INSTANCE;
        String propertyValue = this.value;
        String name = this.eventName;
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            Log.d(eventManager.logTag, " Calling notification service analytics");
            // If no event definition has this name, nothing is sent; when several match, only the
            // first one's id is used throughout.
            ArrayList eventIdNamesByName = EventManager.Companion.getDatabase().getEventDao().findEventsByName(name);
            if (eventIdNamesByName.isEmpty()) {
                return unit;
            }
            ArrayList properties = new ArrayList();
            // An EventModel with an empty name and an empty list stands for "no caller
            // properties", so only the manager's system properties come back.
            Map map = eventManager.getSystemProperties(new EventModel("", EmptyList.INSTANCE));
            EventManager.Companion companion = EventManager.Companion;
            Intrinsics.checkNotNullParameter(name, "eventName");
            Intrinsics.checkNotNullParameter(map, "eventProperties");
            // With an empty value no extra property is added. Otherwise MapsKt.plus returns a new
            // map in which key overrides a system property of the same name; for example,
            // {os=android} plus button=ok gives {os=android, button=ok}.
            if (propertyValue.length() != 0) {
                LinkedHashMap extraProperties = new LinkedHashMap();
                extraProperties.put(this.key, propertyValue);
                map = MapsKt.plus(map, extraProperties);
            }
            // Each entry is kept only if the property table has a record for (event id, entry
            // key), and then only the first record's id is used. Keys not registered for this
            // event are silently dropped. String.valueOf turns a null value into the text "null".
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                ArrayList byKey = companion.getDatabase().getEventPropertyDao().getPropertyByKey(((EventIdName) eventIdNamesByName.get(0)).id, (String) entry.getKey());
                if (!byKey.isEmpty()) {
                    properties.add(new EventProperty(((EventPropertyRecord) byKey.get(0)).id, String.valueOf(map.get(entry.getKey()))));
                }
            }
            String sessionId = SharedPrefs.getSessionId();
            // With no stored session id this throws, the catch below logs it, and no event is
            // posted.
            Intrinsics.checkNotNull(sessionId);
            Event event = new Event(((EventIdName) eventIdNamesByName.get(0)).id, properties, sessionId, this.origin, eventManager.getCampaignId(), this.campaignInstanceId);
            String userId = eventManager.userId;
            EventRequest eventRequest = new EventRequest(userId, DeviceInfo.getUniqueDeviceId(CalvomexContext.INSTANCE.getContext()), CollectionsKt.listOf(event));
            APICalls calls = this.apiCalls;
            // The job returns right after handing off the request; the outcome is handled by
            // NotificationEventCallback, not here.
            calls.postEvent(DeviceInfo.getHeaders(), eventRequest, new NotificationEventCallback(eventRequest, eventManager, event));
            return unit;
        } catch (Exception e) {
            eventManager.exceptionLog(e, "postEventPopUpAction");
            return unit;
        }
    }
}
