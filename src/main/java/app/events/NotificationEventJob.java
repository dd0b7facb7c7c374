/*
 * Applies local bookkeeping for a notification event request once its response is captured. It
 * resolves the name of the request's first event from the event table and branches on that name.
 * For "Notification Viewed" it clears the viewed flag and removes the event's campaign customer
 * instance id from the stored comma-separated instance list. For "Notification Clicked" it resets
 * two stored booleans. Any other name, including an unknown id, does nothing. Exceptions are
 * logged under "postEventNetworkCall - 4".
 */
package app.events;


import android.util.Log;

import app.entities.EventIdName;
import app.store.SharedPrefs;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.requests.EventRequest;

import java.util.ArrayList;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class NotificationEventJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    public final EventRequest request;

    public NotificationEventJob(EventRequest eventRequest, EventManager eventManager, Continuation continuation) {
        super(2, continuation);
        this.request = eventRequest;
        this.manager = eventManager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new NotificationEventJob(this.request, this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((NotificationEventJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object logResult;
        Object unit = Unit.INSTANCE;
        EventRequest eventRequest = this.request;
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            // Only the first event in the request is considered; an empty event list throws here
            // and ends up in the catch.
            ArrayList eventIdNameById = EventManager.Companion.getDatabase().getEventDao().getEventIdNameById(eventRequest.getEvents().get(0).getEventId());
            // An id with no stored definition yields "", which matches neither branch below, so
            // the job just logs and returns Unit.
            String eventName = eventIdNameById.isEmpty() ^ true ? ((EventIdName) eventIdNameById.get(0)).name : "";
            Log.d(eventManager.logTag, eventName + " response successfully captured");
            if (Intrinsics.areEqual(eventName, "Notification Viewed")) {
                SharedPrefs.saveNotificationViewed(false);
                Log.d(eventManager.logTag, "Notification viewed Successfully Called");
                String notificationInstances = SharedPrefs.getNotificationInstances();
                String campaignCustomerInstanceId = eventRequest.getEvents().get(0).getCampaignCustomerInstanceId();
                // The check is a case-sensitive substring test, so an id "b" would also match a
                // stored list "ab2,c3". A null id or a null stored list leaves the list untouched.
                if (campaignCustomerInstanceId == null || notificationInstances == null || !StringsKt.contains(notificationInstances, campaignCustomerInstanceId, false)) {
                    return unit;
                }
                Log.v(eventManager.logTag, "Available Notification instances ".concat(notificationInstances));
                // The trimmed string comes from removeFromCommaSeparatedString on the manager and
                // replaces the stored list.
                SharedPrefs.saveNotificationInstances(eventManager.removeFromCommaSeparatedString(notificationInstances, campaignCustomerInstanceId));
                // In this branch and the clicked branch, the job's result is the Integer returned
                // by Log rather than Unit.
                logResult = Integer.valueOf(Log.v(eventManager.logTag, " Notification instances after remove of current instance ".concat(notificationInstances)));
            } else {
                if (!Intrinsics.areEqual(eventName, "Notification Clicked")) {
                    return unit;
                }
                // SharedPrefs is initialised with the shared app context before saving in this
                // branch only; the viewed branch writes without this call.
                SharedPrefs.init(CalvomexContext.INSTANCE.getContext());
                SharedPrefs.saveGenericBoolean("is_notification_clicked_calvomex", false);
                SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", false);
                logResult = Integer.valueOf(Log.d(eventManager.logTag, "Notification clicked Successfully Called"));
            }
            return logResult;
        } catch (Exception e) {
            eventManager.exceptionLog(e, "postEventNetworkCall - 4");
            return unit;
        }
    }
}
