/*
 * Waits AppState.APP_LAUNCH_TRIGGER_TIME milliseconds, tracks an "App Launched" event with 2, then
 * calls processQueue; exceptions, including cancellation, are logged.
 */
package app.events

import android.content.Context
import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.delay
import state.AppState
import tracking.EventTracker

suspend fun EventManager.processQueueTask(context: Context) {
    try {
        delay(AppState.APP_LAUNCH_TRIGGER_TIME);
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Queue Processed");
        return
    }
    try {
        Log.d(logTag, "Queue Processed")
        Log.d(logTag, "APP_LAUNCH_TRIGGER_TIME " + AppState.APP_LAUNCH_TRIGGER_TIME)
        // app launched
        EventTracker.track(
            "App Launched",
            InstallEventTask(context, 2),
        );
        // Tracking runs first, so the launch event is tracked before the queue is processed; if
        // tracking throws, processQueue is skipped.
        processQueue()
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Queue Processed");
    }
}
