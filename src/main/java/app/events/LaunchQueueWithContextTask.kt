/*
 * Works like the plain launch queue task, except that the "App Launched" event is tracked with an
 * InstallEventTask built from the given context and the AppLaunched kind of
 * EventManager.EventType. It waits the AppState launch trigger time first and then processes the
 * manager's queue.
 */
package app.events

import android.content.Context
import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.delay
import state.AppState
import tracking.EventTracker

suspend fun launchQueueWithContextTask(manager: EventManager, context: Context) {
    try {
        //Queue Processor
        delay(AppState.getLaunchTriggerTime())
        Log.d(manager.logTag, "Queue Processed")
        Log.d(manager.logTag, "APP_LAUNCH_TRIGGER_TIME " + AppState.getLaunchTriggerTime())

        // Track the app launch event
        val installEventListener = InstallEventTask(
            context,
            EventManager.EventType.AppLaunched.kind
        )
        EventTracker.track("App Launched", installEventListener)

        // Process the queue
        manager.processQueue()
    } catch (e: Exception) {
        ExceptionLogger.logException(e, "Queue Processed")
    }

}
