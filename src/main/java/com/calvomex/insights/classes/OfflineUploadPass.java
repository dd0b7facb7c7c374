package com.calvomex.insights.classes;

import app.events.UploadOfflineEventsCoroutine;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * One pass of the offline upload. Each pass uploads what is stored and schedules the next, each
 * twice as far off up to a minute; the pass that finds nothing stored removes the schedule.
 */
public final class OfflineUploadPass implements Runnable {
    public final EventManager manager;

    public OfflineUploadPass(EventManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        EventManager manager = this.manager;
        BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getIO()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UploadOfflineEventsCoroutine(manager, this, null));
        manager.setAttemptCount(manager.getAttemptCount() + 1);
        manager.setIntervalToSyncOfflineEvents(Math.min(60000L, manager.getIntervalToSyncOfflineEvents() * 2));
        manager.handler.postDelayed(this, manager.getIntervalToSyncOfflineEvents());
    }
}
