/*
 * Zero-argument function that, by its kind, either posts one lifecycle event through a new
 * EventManager or hands off to ContextHelpers.noSystemEvent. Kinds 0, 1, 3 and 4 post "Mobile App
 * Installed", and kinds 2 and 5 post "App Launched". Each post has an empty attribute list and
 * passes the same context as both context arguments. Kind 6 and any unlisted kind return whatever
 * noSystemEvent gives back, with NoEventKind.KIND_6 or OTHER_KIND.
 */
package app.events;

import android.content.Context;

import app.util.ContextHelpers;
import com.calvomex.insights.classes.EventManager;

import app.model.EventModel;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstallEventTask extends Lambda implements Function0 {
    public final int kind;
    public final Context context;

    public InstallEventTask(Context context, int kind) {
        // Arity 0 for the Lambda base, matching Function0.
        super(0);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        Context context = this.context;
        switch(this.kind) {
            case 6:
                return ContextHelpers.noSystemEvent(context, NoEventKind.KIND_6);
            case 5:
                (new EventManager()).postEvent(new EventModel("App Launched", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
            case 4:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
            case 3:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
            case 2:
                (new EventManager()).postEvent(new EventModel("App Launched", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
            case 1:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
            case 0:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", EmptyList.INSTANCE), context, context);
                return Unit.INSTANCE;
        }

        // Reached for negative kinds and kinds above 6.
        return ContextHelpers.noSystemEvent(context, NoEventKind.OTHER_KIND);
    }
}
