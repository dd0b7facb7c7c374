/*
 * Handles the backend's answer to posting a notification event: a success launches
 * NotificationEventJob on the IO dispatcher with the posted request and the manager, and an error
 * only writes a debug line naming the event's id.
 */
package com.calvomex.insights.classes;

import android.util.Log;

import app.events.NotificationEventJob;

import com.calvomex.insights.networkservices.API.APICallBack;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.requests.EventRequest;
import com.calvomex.insights.networkservices.responses.AddEventResponse;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Result of a notification event's post. Once the backend has it, NotificationEventJob clears the
 * flags that kept it pending.
 */
public final class NotificationEventCallback implements APICallBack<AddEventResponse> {
    public final EventRequest request;
    public final EventManager manager;
    public final Event event;

    public NotificationEventCallback(EventRequest request, EventManager manager, Event event) {
        this.request = request;
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onSuccess(AddEventResponse response) {
        // Each success builds a new scope and starts the job at once with the default start; the
        // response is not passed on, only the request.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new NotificationEventJob(this.request, this.manager, null));
    }

    @Override
    public void onError(String error) {
        // Nothing is retried or stored here on failure.
        Log.d(this.manager.logTag, "Notification event " + this.event.getEventId() + " failed: " + error);
    }
}
