package app.events;

import com.calvomex.insights.classes.EventManager;

/**
 * Posts one of three background coroutines on behalf of the manager, chosen by kind.
 */
public final class EventManagerRunnable implements Runnable {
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
                EventManager.Companion companion = EventManager.Companion;
                // Each run creates a new scope on B8.E_2.b.
                B8.x_2.b(B8.x_2.a(B8.E_2.b), new PendingTaskCoroutine(eventManager, null));
                return;
            case 1:
                B8.x_2.b(B8.x_2.a(B8.E_2.b), new ScheduledTaskCoroutine(eventManager, null));
                return;
            // Any kind other than 0 or 1 runs brand validation.
            default:
                B8.x_2.b(B8.x_2.a(B8.E_2.b), new ValidateBrandCoroutine(eventManager, null));
                return;
        }
    }
}
