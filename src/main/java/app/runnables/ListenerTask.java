package app.runnables;

import app.deeplink.DeferredDeeplinkJob;
import app.deeplink.StandardDeeplinkJob;
import app.model.Deeplink;

/** Tells a deeplink job's listener its result: code 7 for the deferred job, 8 for the standard one. */
public final class ListenerTask implements Runnable {
    private final Object job;
    private final int code;
    private final Deeplink deeplink;

    public ListenerTask(Object job, int code, Deeplink deeplink) {
        this.job = job;
        this.code = code;
        this.deeplink = deeplink;
    }

    @Override
    public void run() {
        if (code == 7) {
            ((DeferredDeeplinkJob) job).callback.onDeeplink(deeplink);
        } else if (code == 8) {
            ((StandardDeeplinkJob) job).callback.onDeeplink(deeplink);
        }
    }
}
