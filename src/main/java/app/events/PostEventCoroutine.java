package app.events;

import J4.u0_2;

import android.content.Context;

import com.calvomex.insights.classes.EventManager;

import app.model.EventModel;

/**
 * Coroutine body that posts one event through the manager with two separately supplied contexts.
 */
public final class PostEventCoroutine extends l8.g_2 implements r8.p_2 {
    public final EventManager manager;
    public final EventModel event;
    public final Context context;
    public final Context otherContext;

    public PostEventCoroutine(EventManager manager, EventModel event, Context context, Context otherContext, j8.f_2 completion) {
        super(2, completion);
        this.manager = manager;
        this.event = event;
        this.context = context;
        this.otherContext = otherContext;
    }

    @Override
    public final j8.f_2 create(Object value, j8.f_2 completion) {
        // The scope value is ignored; the copy keeps all fields and takes only the new completion.
        completion = new PostEventCoroutine(this.manager, this.event, this.context, this.otherContext, completion);
        return completion;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke runs a fresh copy at once, starting from h8.l_2.a.
        return ((PostEventCoroutine)this.create(scope, (j8.f_2)completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        EventModel eventModel = this.event;
        Context context = this.context;
        Context otherContext = this.otherContext;
        // The incoming result goes to u0_2.m before anything is posted.
        u0_2.m(result);
        eventManager.postEvent(eventModel, context, otherContext);
        return h8.l_2.a;
    }
}
