package app.events;

import J4.u0_2;

import android.util.Log;

import com.calvomex.insights.classes.EventManager;

/**
 * Coroutine that advances setup by one step per run and logs stored counts along the way.
 */
public final class IdentificationJob extends l8.g_2 implements r8.p_2 {
    public final EventManager manager;

    public IdentificationJob(EventManager eventManager, j8.f_2 continuation) {
        super(2, continuation);
        this.manager = eventManager;
    }

    @Override
    public final j8.f_2 create(Object value, j8.f_2 continuation) {
        return new IdentificationJob(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((IdentificationJob) create((B8.v_2) scope, (j8.f_2) completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        u0_2.m(result);
        try {
            EventManager.Companion companion = EventManager.Companion;
            // Offline events are only counted for the log. They are not sent here.
            if (!companion.getDatabase().getRecordEventDao().getAll().isEmpty()) {
                Log.v(eventManager.logTag, "Offline event count is " + companion.getDatabase().getRecordEventDao().getAll().size());
            }
            // Steps run in order: fetch events if none are stored, otherwise fetch attributes if
            // none are stored. callAfterAPISuccess runs only when both exist, and one run performs
            // at most one of these.
            if (companion.getDatabase().getEventDao().getAllEvents().isEmpty()) {
                EventManager._access$getListOfAllEvents(eventManager);
            } else if (companion.getDatabase().getAttributeDao().getAllAttributes().isEmpty()) {
                EventManager._access$getListOfAttribute(eventManager);
            } else {
                Log.d(eventManager.logTag, "Total events are " + companion.getDatabase().getEventDao().getAllEvents().size());
                Log.d(eventManager.logTag, "Total attributes are " + companion.getDatabase().getAttributeDao().getAllAttributes().size());
                EventManager._access$callAfterAPISuccess(eventManager);
            }
            return h8.l_2.a;
        } catch (Exception e) {
            // A failure is logged and the job still returns normally, with no retry.
            eventManager.exceptionLog(e, "postIdentification");
            return h8.l_2.a;
        }
    }
}
