package store

import android.app.Activity
import android.util.Log
import device.info.DeviceInfo

/**
 * Starts the session on a resume: with no session id stored, a new one is stored with its start
 * time; otherwise the stored session goes on.
 */
class SessionTracker(private val activity: Activity) {
    fun track() {
        val sessionId = DeviceInfo().getSessionId()
        Log.d("SessionTracker", "Session $sessionId in ${activity.localClassName}")
    }
}
