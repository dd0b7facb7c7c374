package app.events;

import J4.u0_2;

import android.content.Context;

import com.calvomex.insights.classes.EventManager;

import app.model.EventModel;

/**
 * Same as the two-context version, except one context fills both postEvent arguments.
 */
public final class PostEventWithContextCoroutine extends l8.g_2 implements r8.p_2 {
    public final EventManager manager;
    public final EventModel event;
    public final Context context;

    public PostEventWithContextCoroutine(EventManager manager, EventModel event, Context context, j8.f_2 completion) {
        super(2, completion);
        this.manager = manager;
        this.event = event;
        this.context = context;
    }

    @Override
    public final j8.f_2 create(Object value, j8.f_2 completion) {
        EventModel event = this.event;
        Context context = this.context;
        // The scope value is ignored; only the completion changes.
        completion = new PostEventWithContextCoroutine(this.manager, event, context, completion);
        return completion;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PostEventWithContextCoroutine)this.create(scope, (j8.f_2)completion)).invokeSuspend(h8.l_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        EventManager eventManager = this.manager;
        EventModel eventModel = this.event;
        Context context = this.context;
        u0_2.m(result);
        // The single context is passed as both contexts.
        eventManager.postEvent(eventModel, context, context);
        return h8.l_2.a;
    }
}
