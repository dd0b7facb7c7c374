/*
 * Turns one tracked event into a request and either sends it at once or hands it to offline
 * handling. The event name is matched against stored events, and each property whose key is known
 * for that event is appended to the list in eventProperties as an id and string value. Unknown
 * keys are dropped, and an unknown event returns without sending. Without an internet capability,
 * the event is stored as JSON unless it is an identity event, and offline upload is started; when
 * the user id is empty, neither happens.
 */
package app.events

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.util.Log
import device.info.DeviceInfo
import app.entities.EventJsonRecord
import app.model.EventModel
import app.network.NetworkClient
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventProperty
import com.calvomex.insights.networkservices.requests.EventRequest
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import app.store.InsertOfflineEventTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun postEventLogic(manager: EventManager,context: Context, data: EventModel, eventProperties: Ref.ObjectRef<List<EventProperty>>, sourceId: String, appContext: Context): Unit = try {
    SharedPrefs.init(context)
    var isIdentity = false
    with(manager) {
        // When no events are stored yet, the event list is requested first, and the lookup below
        // runs on whatever the table holds after that.
        if (EventManager.database.eventDao.getAllEvents().isEmpty()) getListOfAllEvents()
        // isIdentity is set when the event name equals the name of any IdentityEvent constant; it
        // only decides whether the event is queued offline.
        for (identity in IdentityEvent.values()) {
            if (data.eventName == identity.name) {
                isIdentity = true
                Log.d(logTag, data.eventName + " exist")
            }
        }

        val getEventId = EventManager.database.eventDao.findEventsByName(data.eventName)

        if (getEventId.isEmpty()) {
            return
        }

        for (x in data.properties) {
            val propertyId = EventManager.database.eventPropertyDao.getPropertyByKey(getEventId[0].id, x.key)

            if (propertyId.isEmpty()) continue

            // eventProperties is a reference passed in by the caller, so the caller also sees the
            // grown list. With properties {plan=gold, x=1}, where only plan is known with id 4,
            // the list gains one EventProperty(4, "gold").
            val s = eventProperties.element + EventProperty(propertyId[0].id, "${data.properties[x.key]}")
            eventProperties.element = s
        }

        val event = Event(
            getEventId[0].id,
            eventProperties.element,
            manager.sessionIdGlobal,
            sourceId.ifEmpty { null },
            manager.campaignId,
            null
        )


        val referMeEvent = event.copy(
            campaignCustomerInstanceId = event.campaignCustomerInstanceId,
            campaignId = event.campaignId,
            name = event.name
        )


        val eventList = listOf(referMeEvent)

        // The !! throws when no customer id is stored, which ends in the exception log with
        // nothing sent or stored.
        val customerID = SharedPrefs.getCustomerId()!!
        val uniqueDeviceID = DeviceInfo.getUniqueDeviceId(CalvomexContext.context)
        val postEventRequest = EventRequest(customerID, uniqueDeviceID, eventList)

        val isInternetConnection: Boolean = try {
            val connectivityManager: ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network: Network? = connectivityManager.activeNetwork
            if (network != null) {
                val capabilities: NetworkCapabilities? = connectivityManager.getNetworkCapabilities(network)
                capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: false
            } else {
                false
            }
        } catch (e: Exception) {
            ExceptionLogger.log(e, "getHeaders")
            true
        }

        if (isInternetConnection) {
            manager.postEventNetworkCall(postEventRequest, true, context, appContext)
        } else if (manager.userId.isEmpty()) {
            Log.d(manager.logTag, "CustomerId is empty")

        } else {
            // The event is stored as its JSON, for example {"eventId":5,...}.
            val offlineEvent = EventJsonRecord(NetworkClient(3).toJson(event))

            // Store the event offline unless it is an identity event
            if (!isIdentity) withContext(Dispatchers.IO, InsertOfflineEventTask(offlineEvent, null) as suspend CoroutineScope.() -> Unit)

            if (EventManager.database.recordEventDao.getAll().isNotEmpty()) {
                // Once more than two attempts have been counted, the counter resets and the sync
                // interval returns to 3000 before the upload runs.
                if (manager.attemptCount > 2) {
                    manager.attemptCount = 0
                    manager.intervalToSyncOfflineEvents = 3000L
                }
                Log.v(logTag, "Offline event count is ${EventManager.database.recordEventDao.getAll().size}")
            }
            manager.uploadOfflineEvents()
        }
        Unit
    }
} catch (ex: Exception) {
    manager.exceptionLog(ex, "postEventLogic")
}
