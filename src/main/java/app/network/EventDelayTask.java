/*
 * A Runnable that, for kind 16, starts CampaignLaunchCoroutine with the stored manager, response
 * and both contexts. The fields are set once in the constructor and read only in run.
 */
package app.network;

import android.content.Context;

import app.events.CampaignLaunchCoroutine;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.networkservices.responses.AddEventResponse;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * Runs when a campaign's entry time has passed. Kind 16 shows the campaign that an event's response
 * carried, on the main thread.
 */
public final class EventDelayTask implements Runnable {
    public final EventManager manager;
    public final AddEventResponse response;
    public final Context context;
    public final Context appContext;
    public final int kind;

    public EventDelayTask(EventManager manager, AddEventResponse response, Context context, Context appContext, int kind) {
        this.manager = manager;
        this.response = response;
        this.context = context;
        this.appContext = appContext;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Any other kind makes run do nothing.
        if (this.kind == 16) {
            // The coroutine is launched on a new scope over the main dispatcher and starts at
            // once, so run returns without waiting for it to finish.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CampaignLaunchCoroutine(this.manager, this.response, this.context, this.appContext, null));
        }
    }
}
