package app.events;

import android.content.Context;

import app.model.EventModel;
import com.calvomex.insights.classes.EventManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Forwards one event to EventPostLogic with both contexts, the scope holder and the label. run()
 * itself only checks that manager and event are non-null.
 */
public final class EventCaptureTask implements Runnable {

    public final Context appContext;
    public final EventManager manager;
    public final EventModel event;
    public final Ref.ObjectRef scope;
    public final String label;
    public final Context context;

    /**
     * The first context is kept as appContext and the second as context. Neither is null-checked
     * here.
     */
    public EventCaptureTask(Context context, EventManager manager, EventModel eventModel, Ref.ObjectRef coroutineScopeHolder, String string, Context context2) {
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
        Ref.ObjectRef coroutineScopeHolder = this.scope;
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> EventPostLogicKt.postEventLogic(eventManager, this.context, eventModel, coroutineScopeHolder, this.label, this.appContext, continuation));
    }
}
