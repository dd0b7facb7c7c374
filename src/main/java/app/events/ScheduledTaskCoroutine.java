/*
 * A coroutine body that calls EventManager.uploadOfflineEvents once and completes with Unit. It
 * never suspends, so it keeps no label: a single pass through invokeSuspend does all the work.
 */
package app.events;

import com.calvomex.insights.classes.EventManager;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Starts the scheduled upload of the events stored while offline, now that a login has given them
 * their customer.
 */
public final class ScheduledTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;

    public ScheduledTaskCoroutine(EventManager manager, Continuation continuation) {
        super(2, continuation);
        this.manager = manager;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ScheduledTaskCoroutine(this.manager, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invocation builds a fresh instance bound to the same manager and runs it with Unit
        // as the starting result.
        return ((ScheduledTaskCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        try {
            this.manager.uploadOfflineEvents();
        } catch (Exception e) {
            // A failure is logged under the method's name instead of failing the coroutine.
            this.manager.exceptionLog(e, "uploadOfflineEvents");
        }
        return Unit.INSTANCE;
    }
}
