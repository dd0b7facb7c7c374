package notifications

import android.content.Context
import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger

/**
 * Posts "Notification Clicked" for an activity opened from one of the SDK's notifications, as
 * NotificationClickReceiver does for a tapped one. Once the backend has recorded it, the click and
 * deep-link flags are cleared.
 */
class NotificationHandler {
    fun handle(context: Context, customerInstanceId: String) {
        try {
            Log.d("NotificationHandler", "Notification Click Called CustomerInstanceId $customerInstanceId")
            EventManager().postEventInternal<String>("Notification Clicked", "", "click", "", context, customerInstanceId)
        } catch (e: Exception) {
            ExceptionLogger.log(e, "handleNotificationClick")
        }
    }
}
