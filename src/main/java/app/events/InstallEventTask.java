package app.events;

import android.content.Context;

import com.google.android.gms.internal.measurement.M1;
import com.calvomex.insights.classes.EventManager;

import app.model.EventModel;

public final class InstallEventTask extends s8.j_2 implements r8.a_2 {
    public final int kind;
    public final Context context;

    public InstallEventTask(Context context, int kind) {
        super(0);
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object e() {
        Context context = this.context;
        // Kinds 0, 1, 3 and 4 post "Mobile App Installed", and kinds 2 and 5 post "App Launched".
        // Each uses a new EventManager and passes the same context twice.
        switch(this.kind) {
            case 6:
                return M1.k(context, o5.C_2.b);
            case 5:
                (new EventManager()).postEvent(new EventModel("App Launched", i8.q_2.a), context, context);
                return h8.l_2.a;
            case 4:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", i8.q_2.a), context, context);
                return h8.l_2.a;
            case 3:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", i8.q_2.a), context, context);
                return h8.l_2.a;
            case 2:
                (new EventManager()).postEvent(new EventModel("App Launched", i8.q_2.a), context, context);
                return h8.l_2.a;
            case 1:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", i8.q_2.a), context, context);
                return h8.l_2.a;
            case 0:
                (new EventManager()).postEvent(new EventModel("Mobile App Installed", i8.q_2.a), context, context);
                return h8.l_2.a;
        }

        // Reached for kind 6's counterpart and for any kind outside 0 to 6.
        return M1.k(context, o5.C_2.a);
    }
}
