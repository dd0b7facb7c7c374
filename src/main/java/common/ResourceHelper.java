package common;

import android.content.Context;

/**
 * Looks up the app's own resources by name.
 */
public final class ResourceHelper {
    private ResourceHelper() {
    }

    /**
     * The id of the named resource of the given type in the app's package, or 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
