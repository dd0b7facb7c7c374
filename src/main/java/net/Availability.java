package net;

import com.calvomex.insights.classes.CalvomexContext;

/**
 * Whether the SDK has been started in this process (it then knows the application's context).
 */
public final class Availability {
    private Availability() {
    }

    public static boolean isAvailable() {
        return CalvomexContext.context != null;
    }
}
