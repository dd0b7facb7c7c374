/*
 * Builds one "Android Error Log" event from an id map stored in SharedPrefs and posts it with the
 * saved customer id and the device id. The map supplies Int ids for the event and its optional
 * "error-message" property, and without the event key nothing is sent. Every failure is swallowed
 * and only logged verbosely, so callers never see an error.
 */
package app.events

import android.util.Log
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.networkservices.requests.Event
import com.calvomex.insights.networkservices.requests.EventProperty
import com.calvomex.insights.networkservices.requests.EventRequest
import device.info.DeviceInfo
import util.EventListWrapper

suspend fun EventManager.sendErrorLogEvent(errorMessage: String) {
    try {
        mapOfLogEvents.clear()
        // The stored map replaces the field; a null result makes the !! throw, which ends in the
        // catch below.
        mapOfLogEvents = SharedPrefs.getErrorEventMap()!!
        Log.d(logTag, "session id post " + sessionIdGlobal)
        val eventProperties = ArrayList<EventProperty>()
        // If the map holds the event key but not "error-message", the event is posted with an
        // empty property list.
        if (mapOfLogEvents.containsKey("Android Error Log")) {
            if (mapOfLogEvents.containsKey("error-message")) {
                val prop =
                    EventProperty(mapOfLogEvents["error-message"]!! as Int, errorMessage)
                eventProperties.add(prop)
            }
            val campaignId: String? = null
            val campaignCustomerInstanceId: String? = null

            // Create an event
            val event = Event(
                mapOfLogEvents["Android Error Log"]!! as Int,
                eventProperties,
                sessionIdGlobal,
                "",
                "",
                null
            )

            // Both locals are null, so the copy keeps the event's own campaign fields.
            val eventCampaignId =
                if (campaignId.isNullOrEmpty()) event.campaignId else campaignId
            val eventCampaignCustomerInstanceId =
                if (campaignCustomerInstanceId.isNullOrEmpty()) event.campaignCustomerInstanceId else campaignCustomerInstanceId

            val eventFromList = event.copy(
                name = event.name,
                campaignId = eventCampaignId,
                campaignCustomerInstanceId = eventCampaignCustomerInstanceId
            )

            val eventList = EventListWrapper.wrap(eventFromList)

            postLogEventNetworkCall(
                EventRequest(
                    customerId = SharedPrefs.getCustomerId()!!,
                    deviceId = DeviceInfo.getUniqueDeviceId(context = CalvomexContext.context),
                    events = eventList
                )
            )
        }
    } catch (e: Exception) {
        Log.v("Event Failed", "Logger Event Failed");
    }
}
