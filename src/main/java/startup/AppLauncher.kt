package startup

import android.app.Activity
import app.events.detectAppInstallTask
import app.store.SharedPrefs
import com.calvomex.insights.classes.EventManager
import device.info.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Started by the lifecycle callbacks on each resume until the install flag and the launch time are
 * stored. The first start stores the launch time that "App Launched"'s gap counts from. Kind 1
 * (EventManager.EventType.FirstAppInstall) also runs the install detection, which tracks
 * "Mobile App Installed" for a recent install.
 */
class AppLauncher(private val activity: Activity, private val kind: Int) {
    fun start() {
        if (!SharedPrefs.isKeyContained("app_launch_time_calvomex")) {
            SharedPrefs.saveGenericString("app_launch_time_calvomex", DeviceInfo().getCurrentDateAndTime())
        }
        if (kind == EventManager.EventType.FirstAppInstall.kind) {
            val context = activity.applicationContext
            CoroutineScope(Dispatchers.Main).launch { EventManager().detectAppInstallTask(context) }
        }
    }
}
