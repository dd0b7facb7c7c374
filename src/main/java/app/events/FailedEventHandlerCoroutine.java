/*
 * Handles an event request that the API rejected. It counts the failure in a static counter,
 * re-establishes the user identity after repeated failures, looks up the first event's name in the
 * local database, and logs the error text. For the two install names and the launch name, it
 * clears the flag that records that event as captured. Every exception, database lookups included,
 * is passed to exceptionLog, and Unit is returned.
 */
package app.events;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.util.Log;

import app.entities.EventIdName;
import state.AppState;
import app.store.SharedPrefs;
import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.networkservices.requests.EventRequest;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import kotlin.ResultKt;

public final class FailedEventHandlerCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    /**
     * Error text from the failed call; it is appended to each log message.
     */
    public final String error;
    public final EventManager manager;
    public final EventRequest request;

    public FailedEventHandlerCoroutine(EventManager eventManager, EventRequest eventRequest, String error, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
        this.request = eventRequest;
        this.error = error;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        EventRequest eventRequest = this.request;
        String string = this.error;
        return new FailedEventHandlerCoroutine(this.manager, eventRequest, string, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        FailedEventHandlerCoroutine failedEventHandlerCoroutine = (FailedEventHandlerCoroutine) this.create((CoroutineScope) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        failedEventHandlerCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        String string = this.error;
        EventManager manager = this.manager;
        ResultKt.throwOnFailure(object);
        try {
            // AppState.failCount is shared by every instance. For example, after four earlier
            // failures this call makes it 5, which resets it to 0 and triggers re-identification.
            ++AppState.failCount;
            Log.d(manager.logTag, "Fail Count = " + AppState.failCount);
            // After repeated failures the user identity is re-established
            if (AppState.failCount >= 5) {
                AppState.failCount = 0;
                // Preferences are initialized from the shared context before the unique-identity
                // key is checked.
                SharedPrefs.init(CalvomexContext.INSTANCE.getContext());
                if (SharedPrefs.isKeyContained("unique_identity_calvomex")) {
                    String uniqueIdentity = SharedPrefs.getUniqueIdentity();
                    Intrinsics.checkNotNull(uniqueIdentity);
                    // A stored identity is used for login; without one, a new identification is
                    // posted instead.
                    manager.login(uniqueIdentity, CalvomexContext.INSTANCE.getContext());
                } else {
                    manager.postIdentification();
                }
            }
            // name stays empty when no row matches the event id, and then none of the name
            // branches below match.
            String name = "";
            // Only the first event in the request is looked up. An empty events list throws at
            // get(0), and the catch below logs it.
            ArrayList<EventIdName> list = EventManager.Companion.getDatabase().getEventDao().getEventIdNameById(this.request.getEvents().get(0).getEventId());
            if (!list.isEmpty()) {
                name = list.get(0).name;
            }
            Log.d(manager.logTag, "response of the event : " + string + "}");
            Log.d(manager.logTag, name + " failed to capture response");
            manager.errorLog("API fail, " + name + " failed to capture response response of the event : " + string + "}");
            StringBuilder builder;
            // "App Installed" and "Mobile App Installed" both store the install flag as false;
            // "App Launched" resets appLaunched instead.
            if (Intrinsics.areEqual(name, "App Installed")) {
                SharedPrefs.saveAppInstalled(false);
                Log.d(manager.logTag, "App Installed not captured");
                builder = new StringBuilder("API fail, App Installed not captured ");
                builder.append(string);
                manager.errorLog(builder.toString());
            } else if (Intrinsics.areEqual(name, "App Launched")) {
                AppState.appLaunched = false;
                Log.v(manager.logTag, "APP_LAUNCHED 1238 " + AppState.appLaunched);
                builder = new StringBuilder("API fail, App Launch not captured ");
                builder.append(string);
                manager.errorLog(builder.toString());
            } else if (Intrinsics.areEqual(name, "Mobile App Installed")) {
                SharedPrefs.saveAppInstalled(false);
                Log.d(manager.logTag, "App Installed not captured");
                builder = new StringBuilder("API fail, App Installed not captured ");
                builder.append(string);
                manager.errorLog(builder.toString());
            }
        } catch (Exception exception) {
            // The same label is used for every exception in the block above.
            manager.exceptionLog(exception, "postEventNetworkCall -5 ");
        }
        return Unit.INSTANCE;
    }
}
