/*
 * After two seconds, tracks a "Mobile App Installed" event when DeviceInfo reports a recent
 * install. A stored boolean flag decides the argument: 1 on the first run that finds no flag, 0
 * whenever the flag exists but reads false. Any exception, including cancellation of the wait, is
 * logged rather than thrown.
 */
package app.events

import android.content.Context
import android.util.Log
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import device.info.DeviceInfo
import kotlinx.coroutines.delay
import tracking.EventTracker

suspend fun EventManager.detectAppInstallTask(context: Context) {
    try {
        delay(2000)
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Detecting App install");
        return
    }
    try {
        Log.d(logTag, "Detecting App install")
        if (DeviceInfo.isRecentlyInstalled(context)) {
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
                // Because the flag is saved before tracking, a later run never takes this branch
                // again, even if tracking throws.
                SharedPrefs.saveGenericBoolean(
                    "app_install_by_first_time_calvomex",
                    true
                );
                EventTracker.track(
                    "Mobile App Installed",
                    InstallEventTask(context, 1),
                );
            }
        }
    } catch (e: Exception) {
        ExceptionLogger.log(e, "Detecting App install");
    }
}
