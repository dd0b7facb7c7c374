/*
 * Runs a short-lived foreground service that posts an "App Exit" event and then shuts itself down.
 * Each start command registers the notification channel, promotes the service to the foreground
 * with a minimal notification, launches the event post on an IO coroutine, and schedules a stop
 * two seconds later. The handler is the state that the start and teardown paths share: onDestroy
 * clears it so that a pending stop cannot run after the service is gone.
 */
package com.calvomex.insights.firebaseservices

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.util.Log
import androidx.core.app.ServiceCompat
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.model.EventModel

class BackgroundService : Service() {
    private val NOTIFICATION_ID = 12345
    private val CHANNEL_ID = "ForegroundServiceChannel"
    var campaignCustomerInstanceId:String = ""
    var type:String = ""
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
    }

    /**
     * It is created with no looper argument while the service is being constructed, so it binds to
     * the main looper, and the delayed stop runs on the main thread rather than on an IO
     * coroutine.
     */
    private val handler = Handler()

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        createNotificationChannel()
        val notification = buildNotification()
        startForeground(NOTIFICATION_ID, notification)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            startForeground(NOTIFICATION_ID, notification)
        } else {
            // On API 33 and later, the compat call starts the foreground with the service types
            // declared in the manifest.
            ServiceCompat.startForeground(
                /* service = */ this,
                /* id = */ NOTIFICATION_ID, // Cannot be 0
                /* notification = */ notification,
                /* foregroundServiceType = */
                ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST,
            )
        }
        performNetworkCall()
        Log.d("Background", "Background Service Called")
        // START_STICKY lets the system recreate a killed service and call this again with a null
        // intent. The intent is never read, so a restart repeats the whole post-and-stop cycle.
        return START_STICKY

    }
    private fun performNetworkCall() {
        Log.d("Background", "Perform Network Called")
        CoroutineScope(Dispatchers.IO).launch {
            try {

                // Nothing awaits this inner launch, so the stop below is scheduled at once and
                // runs two seconds later, whether or not the post has finished.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        Log.d("className", "App in background")
                        val eventName = "App Exit"
                        val event = EventModel(
                            eventName = eventName,
                            payload = emptyList()
                        )
                        val eventManger = EventManager()
                        // this@BackgroundService passes the service as the Context, because a
                        // plain this here would be the coroutine scope.
                        eventManger.postEvent(event,this@BackgroundService,null)
                    }catch (e: Exception){
                        Log.v("className","Exception : $e")
                    }
                }

                handler.postDelayed({
                    stopForeground(true)
                    stopSelf()
                }, 2000)
                // This delayed action will stop the foreground service and self.

            } catch (e: Exception) {
                // Exceptions are ignored
            }
        }
    }

    override fun onDestroy() {
        // Cancel pending callbacks when the service is being stopped
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private suspend fun makeNetworkRequest(): String {
        return withContext(Dispatchers.IO) {
            // Simulate a network request
            delay(3000) // Simulate a 3-second network delay
            // Return the response from the network request
            "Response from network"
        }
    }

    /**
     * The notification has only the app icon as its small icon. On API 26 and later it needs
     * CHANNEL_ID to be registered first, which is why onStartCommand calls
     * createNotificationChannel before this method.
     */
    private fun buildNotification(): Notification {
        // Create a notification for the foreground service
        val notificationBuilder = Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(applicationInfo.icon)
        return notificationBuilder.build()
    }

    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            val notificationManager =
                getSystemService(NotificationManager::class.java)
            // Running this on every start adds no duplicate, because creating a channel with an id
            // that already exists does not make a second channel.
            notificationManager?.createNotificationChannel(channel)
        }
    }
}
