/*
 * Suspend lambda that posts one event through EventManager.postEvent, passing its single captured
 * Context as both context arguments. create() builds a copy bound to the caller's completion, and
 * invoke() runs that copy at once with Unit as the resume value. invokeSuspend posts synchronously
 * and finishes with Unit without suspending.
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

public final class PostEventWithContextCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final EventManager manager;
    public final EventModel event;
    public final Context context;

    public PostEventWithContextCoroutine(EventManager manager, EventModel event, Context context, Continuation completion) {
        super(2, completion);
        this.manager = manager;
        this.event = event;
        this.context = context;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        EventModel event = this.event;
        Context context = this.context;
        completion = new PostEventWithContextCoroutine(this.manager, event, context, completion);
        return completion;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PostEventWithContextCoroutine)this.create(scope, (Continuation)completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        EventModel eventModel = this.event;
        Context context = this.context;
        // If the resume value carries a failure, this rethrows it, so a failed resume never posts.
        ResultKt.throwOnFailure(result);
        // The same context is given twice; PostEventCoroutine differs only by passing two.
        eventManager.postEvent(eventModel, context, context);
        return Unit.INSTANCE;
    }
}
