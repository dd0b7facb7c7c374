/*
 * Waits two seconds, then, only if the device reports a recent install, tracks an install event at
 * most once per stored flag and starts three follow-up coroutines: another install check, queue
 * processing and a queue clear. Each runs in its own new CoroutineScope, so this returns without
 * awaiting them, and their delays decide their order.
 */
package app.events

import android.content.Context
import android.util.Log
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import device.info.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tracking.EventTracker

suspend fun EventManager.appStartupTask(context: Context) {
    try {
        // Cancellation of the wait arrives as an exception; it is logged and nothing is tracked.
        delay(2000)
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Detecting App install");
        return
    }
    try {
        Log.d(logTag, "Detecting App install")
        if (DeviceInfo.isRecentlyInstalled(context)) {
            // Flag absent: it is saved as true and the event is tracked with 1. Flag present but
            // false: tracked with 0. Flag true: nothing is tracked.
            if (SharedPrefs.isKeyContained("app_install_by_first_time_calvomex")) {
                val isFirstInstallRecorded =
                    SharedPrefs.getGenericKeyData("app_install_by_first_time_calvomex")
                if (!isFirstInstallRecorded) {
                    EventTracker.track(
                        "Mobile App Installed",
                        InstallEventTask(context, 0),
                    );
                }
            } else {
                SharedPrefs.saveGenericBoolean(
                    "app_install_by_first_time_calvomex",
                    true
                );
                EventTracker.track(
                    "Mobile App Installed",
                    InstallEventTask(context, 1),
                );
            }
            // Detecting App install
            CoroutineScope(Dispatchers.Main).launch {
                detectAppInstallTask(context)
            }
            // Process Queue Logs
            CoroutineScope(Dispatchers.IO).launch {
                processQueueTask(context)
            }
            // Clear Events
            CoroutineScope(Dispatchers.Main).launch {
                clearSystemEventsTask()
            }
        }
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Detecting App install");
    }
}
