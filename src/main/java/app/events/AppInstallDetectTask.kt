/*
 * Decides whether to track a "Mobile App Installed" event after a 2-second wait and, on a recent
 * install, starts the follow-up jobs. A stored boolean under "app_install_by_first_time_calvomex"
 * steers the choice. With no key, it is written as true and the event goes out with argument 1. A
 * stored false sends the event with argument 0, and a stored true sends nothing. The same check is
 * then repeated in a Main coroutine, while appLaunchQueueTask runs on IO and
 * systemEventsClearDelayedTask runs on Main; this function does not wait for any of the three.
 */
package app.events

import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import device.info.DeviceInfo
import app.store.SharedPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import tracking.EventTracker

    suspend fun appInstallDetectTask(manager: EventManager) {
        try {
            delay(2000)
            Log.d(manager.logTag, "Detecting App install")

            // Nothing below runs unless DeviceInfo reports a recent install, so the launch queue
            // and the tracker clear are skipped on every other start.
            if (DeviceInfo.isRecentlyInstalled(manager.context)) {
                // App was just installed
                if (SharedPrefs.isKeyContained("app_install_by_first_time_calvomex")) {
                    if (!SharedPrefs.getGenericKeyData("app_install_by_first_time_calvomex")) {
                        EventTracker.track("Mobile App Installed", InstallEventLambda(manager, 0))
                    }
                } else {

                    // Writing the flag before tracking means the repeated check below finds the
                    // key already set to true and tracks nothing.
                    SharedPrefs.saveGenericBoolean("app_install_by_first_time_calvomex", true)
                    EventTracker.track("Mobile App Installed", InstallEventLambda(manager, 1))
                }
                // Each scope here is created fresh and is not tied to the caller, so these jobs
                // keep running after this function returns.
                val scope = CoroutineScope(Dispatchers.Main)
                scope.launch {
                    try {
                        delay(2000)
                        Log.d(manager.logTag, "Detecting App install")

                        if (DeviceInfo.isRecentlyInstalled(manager.context)) {
                            // App was just installed
                            if (SharedPrefs.isKeyContained("app_install_by_first_time_calvomex")) {
                                if (!SharedPrefs.getGenericKeyData("app_install_by_first_time_calvomex")) {

                                    EventTracker.track(
                                        "Mobile App Installed",
                                        InstallEventLambda(manager, 0)
                                    )
                                }
                            } else {

                                SharedPrefs.saveGenericBoolean(
                                    "app_install_by_first_time_calvomex",
                                    true
                                )
                                EventTracker.track(
                                    "Mobile App Installed",
                                    InstallEventLambda(manager, 1)
                                )

                            }
                        }
                    } catch (e: Exception) {
                        ExceptionLogger.logException(e, "Detecting App install")
                    }
                }
                val ioScope = CoroutineScope(Dispatchers.IO)
                ioScope.launch {
                    appLaunchQueueTask(manager)
                }
                val mainScope = CoroutineScope(Dispatchers.Main)
                mainScope.launch {
                    systemEventsClearDelayedTask(manager)
                }

            }
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "Detecting App install")
        }
    }
