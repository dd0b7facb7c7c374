/*
 * Suspend lambda that posts one event through an EventManager when run as a coroutine body. The
 * four captured values are fixed at construction. create() copies them into a new instance bound
 * to the given completion, and invoke() runs that copy's invokeSuspend at once. invokeSuspend
 * posts synchronously and finishes with Unit without suspending. Unlike
 * PostEventWithContextCoroutine, it passes two separate contexts to postEvent.
 */
package app.events;


import android.content.Context;

import com.calvomex.insights.classes.EventManager;

import app.model.EventModel;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

public final class PostEventCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    public final EventModel event;
    public final Context context;
    public final Context otherContext;

    public PostEventCoroutine(EventManager manager, EventModel event, Context context, Context otherContext, Continuation completion) {
        // Arity 2 matches Function2: the receiver argument and the completion continuation.
        super(2, completion);
        this.manager = manager;
        this.event = event;
        this.context = context;
        this.otherContext = otherContext;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        completion = new PostEventCoroutine(this.manager, this.event, this.context, this.otherContext, completion);
        return completion;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke runs a fresh copy at once, starting from Unit.INSTANCE.
        return ((PostEventCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        EventModel eventModel = this.event;
        Context context = this.context;
        Context otherContext = this.otherContext;
        // The incoming result goes to ResultKt.throwOnFailure before anything is posted.
        ResultKt.throwOnFailure(result);
        // Any exception from postEvent leaves invokeSuspend and reaches the coroutine that ran it.
        eventManager.postEvent(eventModel, context, otherContext);
        return Unit.INSTANCE;
    }
}
