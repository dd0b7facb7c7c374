/*
 * Runnable that posts one event in one of two ways, chosen by mode. Mode 0 launches
 * PostEventWithContextCoroutine on the main dispatcher and returns at once. Every other mode calls
 * postEvent directly on the calling thread, with null as the second context.
 */
package app.events;

import android.content.Context;

import app.model.EventModel;
import com.calvomex.insights.classes.EventManager;
import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class EventDispatchTask implements Runnable {

    public final int mode;
    public final EventManager manager;
    public final EventModel event;
    public final Context context;

    /**
     * With mode 0, context is treated as the client app context; with other modes it is the first
     * postEvent context.
     */
    public EventDispatchTask(EventManager manager, EventModel eventModel, Context context, int n) {
        this.mode = n;
        this.manager = manager;
        this.event = eventModel;
        this.context = context;
    }

    @Override
    public final void run() {
        Context context = this.context;
        EventModel eventModel = this.event;
        EventManager manager = this.manager;
        switch (this.mode) {
            case 0:
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(context, "$clientAppContext");
            // The null continuation is the usual value for a suspend lambda passed as a coroutine
            // block; launch supplies the real one.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PostEventWithContextCoroutine(manager, eventModel, context, null));
            return;
            default: {
            Intrinsics.checkNotNullParameter(manager, "this$0");
            Intrinsics.checkNotNullParameter(eventModel, "$event");
            // Runs synchronously, so any exception from postEvent reaches whoever runs this task.
            manager.postEvent(eventModel, context, null);
        }
        }
    }
}
