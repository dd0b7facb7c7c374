/*
 * Continuation state for EventManager.processQueue. It holds the resume value and label, and on
 * resume it calls processQueue again with itself so that method can pick up its saved state.
 */
package app.events;

import com.calvomex.insights.classes.EventManager;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessQueueContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public EventManager manager;

    public final EventManager owner;

    public ProcessQueueContinuation(EventManager eventreceiver, Continuation continuation) {
        super(continuation);
        this.owner =  eventreceiver;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the top bit of label and keeps the other bits before calling back into
        // processQueue.
        this.label |= 0x80000000;
        return this.owner.processQueue(this);
    }
}
