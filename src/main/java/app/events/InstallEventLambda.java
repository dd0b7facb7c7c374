/*
 * Zero-argument function that posts an install or launch event through a new EventManager, passing
 * the stored manager's context as both context arguments. Modes 0, 1, 3 and 4 post "Mobile App
 * Installed"; mode 2 and every unmatched value post "App Launched". Each event carries an empty
 * property list, and invoke returns Unit.
 */
package app.events;

import app.model.EventModel;
import com.calvomex.insights.classes.EventManager;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class InstallEventLambda extends Lambda implements Function0 {

    /**
     * Chooses the event name in invoke(); there is no range check on the value.
     */
    public final int mode;
    public final EventManager manager;

    public InstallEventLambda(EventManager manager, int n) {
        // Arity 0 matches Function0.
        super(0);
        this.mode = n;
        this.manager = manager;
    }

    @Override
    public final Object invoke() {
        EventModel eventModel;
        switch (this.mode) {
            case 0: {
                eventModel = new EventModel("Mobile App Installed", EmptyList.INSTANCE);
                EventManager eventManager = this.manager;
                new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
                return Unit.INSTANCE;
            }
            case 1: {
                eventModel = new EventModel("Mobile App Installed", EmptyList.INSTANCE);
                EventManager eventManager = this.manager;
                new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
                return Unit.INSTANCE;
            }
            case 2: {
                eventModel = new EventModel("App Launched", EmptyList.INSTANCE);
                EventManager eventManager = this.manager;
                new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
                return Unit.INSTANCE;
            }
            case 3: {
                eventModel = new EventModel("Mobile App Installed", EmptyList.INSTANCE);
                EventManager eventManager = this.manager;
                new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
                return Unit.INSTANCE;
            }
            case 4: {
                eventModel = new EventModel("Mobile App Installed", EmptyList.INSTANCE);
                EventManager eventManager = this.manager;
                new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
                return Unit.INSTANCE;
            }
        }
        // Values that no case matches, such as 5 or -1, fall through to here and post "App
        // Launched".
        eventModel = new EventModel("App Launched", EmptyList.INSTANCE);
        EventManager eventManager = this.manager;
        new EventManager().postEvent(eventModel, eventManager.context, eventManager.context);
        return Unit.INSTANCE;
    }
}
