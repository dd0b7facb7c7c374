package app.install.referrer;

import android.content.Context;

import app.events.InstallEventTask;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import store.InstallParams;

/**
 * Posts "Mobile App Installed" for the install referrer's decision when the system-event queue runs
 * it. Modes 0 and 1 are InstallEventTask's install kinds.
 */
public final class InstallEventCallback extends Lambda implements Function0 {
    public final InstallParams params;
    public final int mode;

    public InstallEventCallback(InstallParams params, int mode) {
        super(0);
        this.params = params;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        return new InstallEventTask((Context) this.params.context, this.mode).invoke();
    }
}
