/*
 * Runs the event manager's setup check against the local database as a coroutine body, handling
 * one missing piece per run. If no events are stored it calls getListOfAllEvents. Otherwise, if no
 * attributes are stored, it calls getListOfAttribute. Only when both tables have rows does it log
 * their sizes and call callAfterAPISuccess. create copies the captured manager into a fresh
 * instance for a given continuation, and invoke runs invokeSuspend on that copy. Any exception
 * goes to the manager's exceptionLog under "postIdentification", and the job still ends with Unit.
 */
package app.events;


import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class IdentificationJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;

    public IdentificationJob(EventManager eventManager, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new IdentificationJob(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((IdentificationJob) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        // Rethrows if the resumed result holds a failure; invoke always passes Unit, so this only
        // matters for other resume paths.
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Stored record events are only counted for the log here; a non-empty table does not
            // change which branch runs below.
            if (!companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                Log.v(eventManager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
            }
            // The order matters: attributes are checked only once events exist, so a run with both
            // tables empty calls only getListOfAllEvents.
            if (companion.getDatabase().getEventDao().getAllEvents().isEmpty()) {
                eventManager.getListOfAllEvents();
            } else if (companion.getDatabase().getAttributeDao().getAllAttributes().isEmpty()) {
                eventManager.getListOfAttribute();
            } else {
                Log.d(eventManager.logTag, "Total events are " + companion.getDatabase().getEventDao().getAllEvents().size());
                Log.d(eventManager.logTag, "Total attributes are " + companion.getDatabase().getAttributeDao().getAllAttributes().size());
                eventManager.callAfterAPISuccess();
            }
            return Unit.INSTANCE;
        } catch (Exception e) {
            eventManager.exceptionLog(e, "postIdentification");
            return Unit.INSTANCE;
        }
    }
}
