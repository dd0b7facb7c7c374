/*
 * Suspend lambda that checks the EventManager's local catalog and starts the next step of a load
 * sequence. It logs how many offline records are stored when there are any. It then asks the
 * manager to fetch the event list if the event table is empty, or else the attribute list if the
 * attribute table is empty. Only when both tables hold rows does it call callAfterAPISuccess. Each
 * run takes at most one of these three steps; exceptions are logged and the coroutine still
 * completes with Unit.
 */
package app.events;


import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class ValidateBrandCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;

    public ValidateBrandCoroutine(EventManager manager, Continuation completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ValidateBrandCoroutine(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ValidateBrandCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager manager = this.manager;
        ResultKt.throwOnFailure(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            AppDatabase database = companion.getDatabase();
            // The database and record DAO are null-checked only for this log line. If the database
            // is null, the calls below throw into the catch.
            if ((database != null ? database.getRecordEventDao() : null) != null && !companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
            }
            // Load the events first, then the attributes; once both exist, continue.
            if (companion.getDatabase().getEventDao().getAllEvents().isEmpty()) {
                // Example: on a first run with both tables empty, only the event fetch starts; the
                // attributes wait for a later run.
                manager.getListOfAllEvents();
            } else if (companion.getDatabase().getAttributeDao().getAllAttributes().isEmpty()) {
                manager.getListOfAttribute();
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().getEventDao().getAllEvents().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().getAttributeDao().getAllAttributes().size());
                // Reached only when both counts logged above are non-zero.
                manager.callAfterAPISuccess();
            }
        } catch (Exception e) {
            manager.exceptionLog(e, "validateBrand");
        }
        return Unit.INSTANCE;
    }
}
