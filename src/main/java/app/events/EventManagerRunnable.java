/*
 * Runnable that picks an EventManager job by an integer kind. Each run() starts one coroutine in a
 * fresh scope on the IO dispatcher and returns without waiting for it. Kind 0 launches
 * PendingTaskCoroutine, kind 1 launches ScheduledTaskCoroutine, and any other value launches
 * ValidateBrandCoroutine, each with the same manager.
 */
package app.events;

import com.calvomex.insights.classes.EventManager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

public final class EventManagerRunnable implements Runnable {
    /**
     * Read on every run(). Values other than 0 and 1, negatives included, all take the default
     * branch.
     */
    public final int kind;
    public final EventManager manager;

    public EventManagerRunnable(EventManager manager, int kind) {
        this.kind = kind;
        this.manager = manager;
    }

    @Override
    public final void run() {
        EventManager eventManager = this.manager;
        // Each kind launches its own coroutine on the background dispatcher.
        switch(this.kind) {
            case 0:
                // Each run creates a new scope on Dispatchers.getIO().
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PendingTaskCoroutine(eventManager, null));
                return;
            case 1:
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ScheduledTaskCoroutine(eventManager, null));
                return;
            default:
                // The scope is not kept anywhere, so nothing in this class can cancel or wait for
                // the launched job.
                BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ValidateBrandCoroutine(eventManager, null));
                return;
        }
    }
}
