/*
 * Refreshes the local event catalogue from the server's event list and rebuilds three id maps for
 * the events named Android Error Log, App Launched and Mobile App Installed. Events and properties
 * are inserted only when their id is not yet stored, but the maps are rebuilt in full on every
 * call and then written to shared preferences as JSON under three keys. Afterwards it either
 * fetches attributes or runs the post-success step, and saves the event response through Storage.
 * Any exception goes to the manager's exception log.
 */
package app.events

import android.util.Log
import app.entities.EventIdName
import app.entities.EventPropertyRecord
import app.network.NetworkClient
import app.store.SharedPrefs
import app.store.Storage
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.networkservices.responses.EventListResponse
import kotlinx.coroutines.Dispatchers
import app.store.InsertRecordTask
import app.store.InsertEventPropertyTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun syncEventList(manager: EventManager, response: EventListResponse?) = try {
    with(manager) {
        // The maps are emptied first so that ids from an earlier sync do not remain when the
        // server drops or renames one of these events.
        mapOfLogEvents.clear()
        mapOfAppLaunch.clear()
        mapOfAppInstall.clear()
        for ((_, event) in response?.data!!) {
            val eventData = EventIdName(event.id, event.name)

            val record = EventManager.database.eventDao.getEventIdNameById(event.id)
            if (record.isEmpty()) {
                withContext(Dispatchers.IO, InsertRecordTask(eventData, null) as suspend CoroutineScope.() -> Unit)
            }

            // Each special map holds the event name mapped to the event id, plus each property
            // name of that event mapped to its property id. For example, App Launched with id 7
            // and a property named version with id 12 gives {App Launched=7, version=12}.
            if (eventData.name == "Android Error Log") {
                mapOfLogEvents[eventData.name] = eventData.id
            }

            if (eventData.name == "App Launched") {
                mapOfAppLaunch[eventData.name] = eventData.id
            }

            if (eventData.name == "Mobile App Installed") {
                mapOfAppInstall[eventData.name] = eventData.id
            }

            for ((_, eventProperty) in event.eventProperty) {
                val records = EventManager.database.eventPropertyDao.getPropertyById(eventProperty.id)
                // Properties go into the three maps on every sync, and are stored only when they
                // are not yet saved. This relies on the event-name entry having been set above in
                // the same iteration.
                if (mapOfLogEvents.containsKey("Android Error Log") && event.id == mapOfLogEvents["Android Error Log"]) {
                    mapOfLogEvents[eventProperty.name] = eventProperty.id
                }

                if (mapOfAppLaunch.containsKey("App Launched") && event.id == mapOfAppLaunch["App Launched"]) {
                    mapOfAppLaunch[eventProperty.name] = eventProperty.id
                }

                if (mapOfAppInstall.containsKey("Mobile App Installed") && event.id == mapOfAppInstall["Mobile App Installed"]) {
                    mapOfAppInstall[eventProperty.name] = eventProperty.id
                }
                if (records.isEmpty()) {
                    val eventPropertyRecord = EventPropertyRecord(eventProperty.name, eventProperty.id, eventProperty.data_type, event.id)
                    withContext(Dispatchers.IO, InsertEventPropertyTask(eventPropertyRecord, null) as suspend CoroutineScope.() -> Unit)
                }
            }
        }
        Log.d("Map Of Event Log", "" + mapOfLogEvents)
        Log.d("Map Of App Launch", "" + mapOfAppLaunch)
        Log.d("Map Of App Installed", "" + mapOfAppInstall)

        // Persist the id maps of the special events as JSON
        try {
            // Each map is saved in its own try block, so if one write fails the other two are
            // still attempted.
            val editor = SharedPrefs.prefs?.edit()
            val json = NetworkClient(3).toJson(mapOfLogEvents)
            editor?.putString("error_log_event_calvomex", json)
            editor?.apply()
        } catch (e: Exception) {
            ExceptionLogger.log(e, "saveErrorEventToSharedPreferences")
        }
        try {
            val editor = SharedPrefs.prefs?.edit()
            val json = NetworkClient(3).toJson(mapOfAppLaunch)
            editor?.putString("app_launch_event_calvomex", json)
            editor?.apply()
        } catch (e: Exception) {
            ExceptionLogger.log(e, "saveAppLaunchEventToSharedPreferences")
        }
        try {
            val editor = SharedPrefs.prefs?.edit()
            val json = NetworkClient(3).toJson(mapOfAppInstall)
            editor?.putString("app_install_event_calvomex", json)
            editor?.apply()
        } catch (e: Exception) {
            ExceptionLogger.log(e, "saveAppInstalledEventToSharedPreferences")
        }

        Log.d(logTag, "Total events are ${EventManager.database.eventDao.getAllEvents().size}")

        // Attributes are fetched only when the attribute table is empty; otherwise the
        // post-success step runs directly, and the Storage save follows in both cases.
        if (EventManager.database.attributeDao.getAllAttributes().isEmpty()) getListOfAttribute()
        else callAfterAPISuccess()
        Storage(CalvomexContext.context).saveEventAPIResponse()
    }
} catch (ex: Exception) {
    manager.exceptionLog(ex, "getListOfAllEvents")
}
