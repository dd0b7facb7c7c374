/*
 * Runs EventManager.processQueue once as a suspending step and then completes with Unit. label
 * records that the call has been made, so resuming after a suspension finishes instead of calling
 * again. A failure of the call is logged, not thrown.
 */
package app.events;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Runs the system events that waited for the customer to be identified. processQueue resumes
 * through ProcessQueueContinuation, which hands its result on to this coroutine.
 */
public final class PendingTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    public int label;

    public PendingTaskCoroutine(EventManager manager, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PendingTaskCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PendingTaskCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // On the resume after a suspension, label is already 1, so processQueue is not called a
        // second time.
        if (this.label == 0) {
            this.label = 1;
            try {
                Object queued = this.manager.processQueue(new ProcessQueueContinuation(this.manager, this));
                // Returning the marker tells the caller that this coroutine is suspended until the
                // continuation passed in resumes it.
                if (queued == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return queued;
                }
            } catch (Exception e) {
                // The failure is logged under the call's name, and the coroutine still completes
                // normally.
                this.manager.exceptionLog(e, "processQueue");
            }
        }
        return Unit.INSTANCE;
    }
}
