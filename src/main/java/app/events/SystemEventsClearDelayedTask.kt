/*
 * Waits 15 seconds and then clears EventTracker; any exception, including cancellation during the
 * wait, is logged instead of being rethrown.
 */
package app.events

import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.delay
import tracking.EventTracker

suspend fun systemEventsClearDelayedTask(manager: EventManager) {
    try {
        delay(15000)
        Log.d(manager.logTag, "System Events Queue Clear")
        EventTracker.clear()

    } catch (e: Exception) {
        ExceptionLogger.logException(e, "System Events Queue Clear")
    }
}
