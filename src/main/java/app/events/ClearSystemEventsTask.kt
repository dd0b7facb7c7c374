/*
 * After fifteen seconds, empties EventTracker's queue; a failure, or cancellation of the wait, is
 * only logged.
 */
package app.events

import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.delay
import tracking.EventTracker

suspend fun EventManager.clearSystemEventsTask() {
    try {
        // Cancelling during this wait skips the clear entirely.
        delay(15000L);
    } catch (e: Exception) {
        ExceptionLogger.log(e, "System Events Queue Clear");
        return
    }
    try {
        Log.d(logTag, "System Events Queue Clear")
        EventTracker.clear()
    } catch (e: Exception) {
        ExceptionLogger.log(e, "System Events Queue Clear");
    }
}
