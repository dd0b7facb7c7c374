/*
 * After the AppState launch trigger delay, tracks "App Launched" through InstallEventLambda with
 * argument 2 and then runs manager.processQueue(); any exception during the wait or the calls is
 * logged.
 */
package app.events

import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.delay
import state.AppState
import tracking.EventTracker

suspend fun launchQueueTask(manager: EventManager) {
    try {
        delay(AppState.getLaunchTriggerTime())
        Log.d(manager.logTag, "Queue Processed")
        Log.d(manager.logTag, "APP_LAUNCH_TRIGGER_TIME " + AppState.getLaunchTriggerTime())
        EventTracker.track("App Launched", InstallEventLambda(manager, 2))
        // Process the queue
        manager.processQueue()
    } catch (e: Exception) {
        ExceptionLogger.logException(e, "Queue Processed")
    }
}
