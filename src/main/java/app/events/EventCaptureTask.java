/*
 * Runnable that moves one event's posting onto a background IO coroutine. run() returns as soon as
 * the coroutine is launched, and the post happens later on an IO dispatcher thread in a new scope
 * that is tied to no lifecycle.
 */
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
 * Forwards one event to EventPostLogic with both contexts, its properties and its source id. run()
 * itself only checks that manager and event are non-null.
 */
public final class EventCaptureTask implements Runnable {

    public final Context appContext;
    public final EventManager manager;
    public final EventModel event;
    /**
     * A Ref.ObjectRef is a mutable holder, so the coroutine reads whatever element it holds when
     * it runs, not when the task was built.
     */
    public final Ref.ObjectRef eventProperties;
    public final String eventSourceId;
    public final Context context;

    public EventCaptureTask(Context appContext, EventManager manager, EventModel eventModel, Ref.ObjectRef eventProperties, String eventSourceId, Context context) {
        this.appContext = appContext;
        this.manager = manager;
        this.event = eventModel;
        this.eventProperties = eventProperties;
        this.eventSourceId = eventSourceId;
        this.context = context;
    }

    @Override
    public final void run() {
        EventManager eventManager = this.manager;
        Intrinsics.checkNotNullParameter(eventManager, "this$0");
        EventModel eventModel = this.event;
        Intrinsics.checkNotNullParameter(eventModel, "$eventModel");
        Ref.ObjectRef eventProperties = this.eventProperties;
        // postEventLogic takes its arguments in a different order from the fields: context first,
        // appContext last.
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> EventPostLogicKt.postEventLogic(eventManager, this.context, eventModel, eventProperties, this.eventSourceId, this.appContext, continuation));
    }
}
