/*
 * Holds one process-wide Context and an initialized flag in static fields, shared by every caller
 * through INSTANCE; init sets both, setContext sets only the context.
 */
package com.calvomex.insights.classes;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class CalvomexContext {
    public static Context context;
    public static final CalvomexContext INSTANCE = new CalvomexContext();
    public static boolean initialized;




    /**
     * Throws instead of returning null when no context has been stored yet, for example before
     * initialize or the first resume.
     */
    public final Context getContext() {
        Context current = context;
        if (current != null) {
            return current;
        }
        Intrinsics.throwUninitializedPropertyAccessException("context");
        throw null;
    }

    public final void init(Context newContext) {
        setContext(newContext);
        initialized = true;
    }

    public final boolean isIntialize() {
        return initialized;
    }

    public final void setContext(Context newContext) {
        context = newContext;
    }

    public final void setIntialize(boolean value) {
        initialized = value;
    }


}
