package app.events;

import J4.u0_2;

import android.util.Log;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;

/**
 * Each run performs at most one setup step: load events, or load attributes, or continue once both
 * are stored.
 */
public final class ValidateBrandCoroutine extends l8.g_2 implements r8.p_2 {
    public final EventManager manager;

    public ValidateBrandCoroutine(EventManager manager, j8.f_2 completion) {
        super(2, completion);
        this.manager = manager;
    }

    @Override
    public final j8.f_2 create(Object value, j8.f_2 completion) {
        return new ValidateBrandCoroutine(this.manager, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ValidateBrandCoroutine)this.create(scope, (j8.f_2)completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager manager = this.manager;
        u0_2.m(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            AppDatabase database = companion.getDatabase();
            // Only this logging step guards against a missing database. Later calls that hit a
            // null database throw and are logged under "validateBrand".
            if ((database != null ? database.getRecordEventDao() : null) != null && !companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                Log.v(manager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
            }
            // Load the events first, then the attributes; once both exist, continue.
            if (companion.getDatabase().getEventDao().getAllEvents().isEmpty()) {
                // After events are requested, attributes wait for a later run; the current run
                // ends here.
                EventManager._access$getListOfAllEvents(manager);
            } else if (companion.getDatabase().getAttributeDao().getAllAttributes().isEmpty()) {
                EventManager._access$getListOfAttribute(manager);
            } else {
                Log.d(manager.logTag, "Total events are " + companion.getDatabase().getEventDao().getAllEvents().size());
                Log.d(manager.logTag, "Total attributes are " + companion.getDatabase().getAttributeDao().getAllAttributes().size());
                // Reached only when both the event and attribute tables are non-empty.
                EventManager._access$callAfterAPISuccess(manager);
            }
        } catch (Exception e) {
            manager.exceptionLog(e, "validateBrand");
        }
        return h8.l_2.a;
    }
}
