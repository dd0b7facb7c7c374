package app.events;

import android.content.Context;

import app.event.model.EventModel;
import com.calvomex.insights.classes.EventManager;
import kotlin.jvm.internal.Intrinsics;

/**
 * Forwards one event to EventPostLogic with both contexts, the scope holder and the label. run()
 * itself only checks that manager and event are non-null.
 */
public final class EventCaptureTask implements Runnable {

    public final Context appContext;
    public final EventManager manager;
    public final EventModel event;
    public final s8.o_2 scope;
    public final String label;
    public final Context context;

    /**
     * The first context is kept as appContext and the second as context. Neither is null-checked
     * here.
     */
    public EventCaptureTask(Context context, EventManager manager, EventModel eventModel, s8.o_2 coroutineScopeHolder, String string, Context context2) {
        this.appContext = context;
        this.manager = manager;
        this.event = eventModel;
        this.scope = coroutineScopeHolder;
        this.label = string;
        this.context = context2;
    }

    @Override
    public final void run() {
        EventManager.Companion companion = EventManager.Companion;
        EventManager eventManager = this.manager;
        Intrinsics.checkNotNullParameter(eventManager, "this$0");
        EventModel eventModel = this.event;
        Intrinsics.checkNotNullParameter(eventModel, "$eventModel");
        s8.o_2 coroutineScopeHolder = this.scope;
        B8.x_2.b(B8.x_2.a(B8.E_2.b), new EventPostLogic(this.appContext, eventManager, eventModel, coroutineScopeHolder, this.label, this.context, null));
    }
}
