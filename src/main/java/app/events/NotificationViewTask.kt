/*
 * Posts a "Notification Viewed" event with action "view" for each instance stored in SharedPrefs
 * as a comma-separated string, one second apart; a null or empty string posts nothing.
 */
package app.events

import android.util.Log
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.CalvomexContext
import kotlinx.coroutines.delay

suspend fun notificationViewTask(manager: EventManager) {
    try {
        val instances = SharedPrefs.getNotificationInstances()
        if (instances == null || instances.isEmpty()) return

        // The split does no trimming, so "a, b" yields "a" and " b", and an empty part between two
        // commas is still posted.
        val instancesParsed: MutableList<String> =
            instances.split(",").toMutableList()
        for (current in instancesParsed) {
            Log.v(manager.logTag, "Current Notification Instance Value call $current ")
            EventManager().postEventInternal<String>(
                "Notification Viewed",
                "",
                "view",
                "",
                CalvomexContext.INSTANCE.getContext(), current
            )
            delay(1000)
        }
    } catch (e: Exception) {
        ExceptionLogger.logException(e, "Detecting App install")
    }
}
