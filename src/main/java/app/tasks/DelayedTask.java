package app.tasks;

import android.content.Context;

import app.model.EventModel;

import com.calvomex.insights.classes.CalvomexContext;
import com.calvomex.insights.classes.EventManager;

import kotlin.collections.EmptyList;

/**
 * A system event posted later on the main thread. Kind 9 posts "App Launched" again once the
 * backend has acknowledged the install.
 */
public final class DelayedTask implements Runnable {
    public final int kind;

    public DelayedTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        Context context = CalvomexContext.context;
        if (this.kind == 9 && context != null) {
            new EventManager().postEvent(new EventModel("App Launched", EmptyList.INSTANCE), context, context);
        }
    }
}
