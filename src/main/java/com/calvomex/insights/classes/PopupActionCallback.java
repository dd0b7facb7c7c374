/*
 * Receives the outcome of posting a popup action and writes a debug line under the manager's log
 * tag either way; nothing is stored or retried.
 */
package com.calvomex.insights.classes;

import android.util.Log;

import com.calvomex.insights.networkservices.API.APICallBack;
import com.calvomex.insights.networkservices.requests.Event;
import com.calvomex.insights.networkservices.responses.AddEventResponse;

/**
 * Result of a popup action's post, which is only logged.
 */
public final class PopupActionCallback implements APICallBack<AddEventResponse> {
    public final EventManager manager;
    public final Event event;

    public PopupActionCallback(EventManager manager, Event event) {
        this.manager = manager;
        this.event = event;
    }

    @Override
    public void onSuccess(AddEventResponse response) {
        // The response itself is ignored; the line shows the posted event's properties instead.
        Log.d(this.manager.logTag, "Popup action sent: " + this.event.getEventProperties());
    }

    @Override
    public void onError(String error) {
        Log.d(this.manager.logTag, "Popup action failed: " + error);
    }
}
