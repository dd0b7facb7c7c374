/*
 * Checks the local tables and picks the next start-up step. If the event table is empty, it
 * fetches all events. If events exist but attributes do not, it fetches attributes. Only when both
 * are present does it record the app install with the manager's context and then call
 * callAfterAPISuccess. The offline record count is only logged and does not affect the choice. Any
 * exception is passed to exceptionLog, and Unit is returned.
 */
package app.events;


import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import android.content.Context;
import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ResultKt;

public final class OfflineEventCheckCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final EventManager manager;

    /**
     * Arity 2 matches Function2's scope and continuation.
     */
    public OfflineEventCheckCoroutine(EventManager eventManager, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
    }

    @Override
    public final Continuation create(Object object, Continuation continuation) {
        return new OfflineEventCheckCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object object, Object object2) {
        // Runs the body at once on a new instance and returns Unit.
        OfflineEventCheckCoroutine offlineEventCheckCoroutine = (OfflineEventCheckCoroutine) this.create((CoroutineScope) object, (Continuation) object2);
        Unit unit = Unit.INSTANCE;
        offlineEventCheckCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(object);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Each count calls getAll again rather than reusing the list that was checked.
            if (!companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                Log.v(eventManager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
            }
            if (!companion.getDatabase().getEventDao().getAllEvents().isEmpty()) {
                if (!companion.getDatabase().getAttributeDao().getAllAttributes().isEmpty()) {
                    Log.d(eventManager.logTag, "Total events are " + companion.getDatabase().getEventDao().getAllEvents().size());
                    Log.d(eventManager.logTag, "Total attributes are " + companion.getDatabase().getAttributeDao().getAllAttributes().size());
                    Context context = eventManager.context;
                    // A null manager context throws here, so neither the install record nor
                    // callAfterAPISuccess runs. The catch below logs the exception.
                    Intrinsics.checkNotNull(context);
                    // The install is recorded before callAfterAPISuccess is called.
                    eventManager.recordAppInstall(context);
                    eventManager.callAfterAPISuccess();
                } else {
                    eventManager.getListOfAttribute();
                }
            } else {
                eventManager.getListOfAllEvents();
            }
        } catch (Exception exception) {
            // The message puts the exception's own text in front of the label.
            eventManager.exceptionLog(exception, exception + " checkListOfAttributesEvents");
        }
        return Unit.INSTANCE;
    }
}
