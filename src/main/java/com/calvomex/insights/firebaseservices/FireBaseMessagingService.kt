/*
 * Turns incoming push messages of type "app_sdk" into a view event and, usually, a shown
 * notification. onMessageReceived checks the payload, records the campaign instance in
 * SharedPrefs, posts a "Notification Viewed" event through postNotificationView (again after three
 * seconds), and builds the tap PendingIntent from the deep link or the app's launch intent.
 * createNotification then reads the display fields, picks or creates a notification channel per
 * custom sound on Android 8+, and builds a picture or text notification. The deepLink,
 * keyValuePairObject, notificationSound, selectChannelID and channelName fields are shared by both
 * methods and keep their values from one message to the next.
 */
package com.calvomex.insights.firebaseservices

import compat.ChannelInit
import channels.NotificationChannels
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import app.store.SharedPrefs
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray

class FireBaseMessagingService : FirebaseMessagingService() {

    /**
     * Simple class name, used as the log tag by most log calls here.
     */
    private val className = FireBaseMessagingService::class.simpleName

    /**
     * Catches every exception and logs it, so a bad payload never escapes to the messaging
     * framework; whatever step failed, the rest of the handling for that message is skipped.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // Runs before any SharedPrefs call in this method.
            EventManager().initializeSharePreference(applicationContext)

            // Both keys must be present; a message missing either one is dropped without an event
            // or a notification.
            if (remoteMessage.data["type"] == null || remoteMessage.data["campaignCustomerInstanceId"] == null) {
                return
            }

            // Only "app_sdk" messages are handled; any other type passes through and does nothing.
            if (remoteMessage.data["type"] == "app_sdk") {
                Log.v(className, " Notification view called")
                val customerInstanceId = remoteMessage.data["campaignCustomerInstanceId"]
                // The `!!` cannot throw here, because the guard above already returned when this
                // key was null.
                SharedPrefs.saveCustomerInstanceId(customerInstanceId!!)
                // Resets the deep-link flag and string for each new message; the deep-link branch
                // below sets them again when the message carries one.
                SharedPrefs.saveNotificationViewed(true)
                SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", false)
                SharedPrefs.saveGenericString("DEEP_LINK_NOTIFICATION_calvomex", "")
                postNotificationView(
                    this,
                    remoteMessage.data["campaignCustomerInstanceId"]
                )

                // Fire-and-forget coroutine that does not block this method. After three seconds
                // it posts the view a second time if the viewed flag is still true. That flag was
                // set to true just above, so the repost happens unless other code clears it in the
                // meantime.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        delay(3000) // Delay for 3 seconds
                        if (SharedPrefs.isNotificationViewed() == true) {
                            Log.v(className, "Retrying after 3 seconds")
                            // Retry post notification view
                            postNotificationView(
                                applicationContext,
                                remoteMessage.data["campaignCustomerInstanceId"]
                            )
                        } else {
                            Log.v(className, "Notification status already captured")
                        }
                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "postNotificationView")
                    }
                }
                // Appends the id to a comma-separated list, but only when a list is already
                // stored. For example, "11,12" plus id 13 becomes "11,12,13", while id 12 leaves
                // it unchanged. When nothing is stored, the id is not recorded.
                var instances: String? = SharedPrefs.getNotificationInstances()
                if (customerInstanceId.isNotEmpty() && instances != null && !instances.split(",").contains(
                        customerInstanceId
                    )
                ) {
                    instances = "$instances,$customerInstanceId"
                    Log.v(className, " Notification instances $instances")
                    SharedPrefs.saveNotificationInstances(instances)
                }

                val pm = packageManager
                var intent: Intent? = null
                val pn = applicationInfo.packageName
                // With no launch intent for this package, nothing is shown. The view event and the
                // SharedPrefs writes above have still happened.
                val launchIntent = pm.getLaunchIntentForPackage(pn)

                if (launchIntent != null) {
                    SharedPrefs.saveCustomerInstanceId(customerInstanceId)
                    val packageName: String? = applicationInfo?.packageName
                    val keyValuePairs = remoteMessage.data["keyValuePairs"]
                    // keyValuePairObject is overwritten only by a non-blank value, so a message
                    // without keyValuePairs reuses whatever the previous message on this service
                    // instance set.
                    if (!keyValuePairs.isNullOrBlank()) {
                        keyValuePairObject = keyValuePairs
                    }
                    if (packageName != null) {
                        intent = packageManager.getLaunchIntentForPackage(packageName)
                        // NEW_TASK is needed to start an activity from a service; CLEAR_TASK
                        // replaces any existing task of the app.
                        intent?.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        intent?.putExtra("", customerInstanceId)
                        intent?.putExtra(KEY_VALUE_PAIR, keyValuePairObject)
                    }

                    // A non-blank notificationAction makes a tap open that URI with ACTION_VIEW;
                    // otherwise a tap opens the app's launch activity.
                    val pendingIntent = if (!remoteMessage.data["notificationAction"].isNullOrBlank()) {
                        deepLink = remoteMessage.data["notificationAction"].toString()
                        val deepLinkUri = Uri.parse(remoteMessage.data["notificationAction"].toString()).buildUpon()
                            .appendQueryParameter("cInstanceId", customerInstanceId)
                            .build()
                        SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", true)
                        SharedPrefs.saveGenericString("DEEP_LINK_NOTIFICATION_calvomex", deepLink)
                        Intent(Intent.ACTION_VIEW, deepLinkUri).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            putExtra(KEY_VALUE_PAIR, keyValuePairObject)
                        }.let { deepLinkIntent ->
                            PendingIntent.getActivity(
                                this,
                                0,
                                deepLinkIntent,
                                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                            )
                        }
                    } else {
                        PendingIntent.getActivity(
                            this,
                            0,
                            intent,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    }


                    // An isSilent value of exactly "N" shows the notification; any other present
                    // value suppresses it. If the key is absent, the notification is shown.
                    if (remoteMessage.data != null && remoteMessage.data["isSilent"] != null) {
                        if (remoteMessage.data["isSilent"].toString() == "N") {
                            createNotification(remoteMessage, pendingIntent)
                        }
                        Log.d(
                            className,
                            "isSilent Notification = " + remoteMessage.data["isSilent"] + "}"
                        )
                    } else {
                        createNotification(remoteMessage, pendingIntent)
                    }
                }
            }
        } catch (e: Exception) {
            ExceptionLogger.log(e, "onMessageReceived")
        }
    }

    /**
     * Records the instance id and posts a "Notification Viewed" event of kind "view" through
     * EventManager. It is called once right away and once from the delayed coroutine.
     */
    private fun postNotificationView(appContext: Context, customerInstanceIdVal: String?) {
        try {
            // A null id throws here and is logged by the catch below; no event is posted in that
            // case.
            val customerInstanceId = customerInstanceIdVal!!
            SharedPrefs.saveCustomerInstanceId(customerInstanceId)
            Log.d(className, "Notification View Called CustomerInstanceId $customerInstanceId")
            EventManager().postEventInternal<String>(
                "Notification Viewed",
                "",
                "view",
                "",
                appContext,
                customerInstanceId
            )
        } catch (e: Exception) {
            ExceptionLogger.log(e, "postNotificationView")
        }
    }

    /**
     * Last deep link seen; onMessageReceived and createNotification both write it, and the latter
     * may replace it with the first JSON action.
     */
    private var deepLink: String = ""
    private val KEY_VALUE_PAIR: String = "keyValuePair"
    /**
     * Extra passed to both tap intents under KEY_VALUE_PAIR; it starts empty and keeps the last
     * non-blank keyValuePairs value.
     */
    private var keyValuePairObject: String = ""

    /**
     * Builds and posts the notification. The content intent may be null, in which case the
     * notification has no tap action and no action button. Any exception, such as from JSON
     * parsing, icon parsing or the channel counter, is logged, and nothing is posted.
     */
    private fun createNotification(remoteMessage: RemoteMessage, intent: PendingIntent?) {
        var actionTitle=""
        var action=""
        var actionIntent: PendingIntent? = null
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        Log.d("remote data : ", remoteMessage.toString() + "")

        try {

            val title: String
            val subtitle: String
            val message: String
            var url: String = ""


            //extract data
            remoteMessage.data.let { data ->
                title = data["title"]?.takeIf { it.isNotBlank() } ?: ""
                subtitle = data["subtitleMessage"]?.takeIf { it.isNotBlank() } ?: ""
                message = data["body"]?.takeIf { it.isNotBlank() } ?: ""


                if (data["image"] != null) {
                    url = data["image"].toString()
                    Log.d(className, "url = $url")
                }

                // notificationSound is written only when the key is present, so a later message
                // without the key on this service instance keeps the earlier sound.
                if (data["notificationSound"] != null) {
                    notificationSound = data["notificationSound"].toString()
                    Log.d(className, "notificationSound = $notificationSound")
                }

                action = data["notificationAction"]?.takeIf { it.isNotBlank() } ?: ""

                if (action.isNotBlank()) {
                    deepLink = action

                }

                val actionsJson = data["actions"]

                // Process JSON actions and set action and title
                if (!actionsJson.isNullOrBlank()) {
                    // Only the first element of the actions array is used. Its "action" and
                    // "title" replace the notificationAction value and the deep link. A missing
                    // field makes getString throw, which aborts the notification.
                    val actionsArray = JSONArray(actionsJson)
                    if (actionsArray.length() > 0) {
                        val actionObject = actionsArray.getJSONObject(0)
                        action = actionObject.getString("action")
                        actionTitle = actionObject.getString("title")
                        deepLink = action
                        // Separate PendingIntent for the action button, with no extras and no
                        // CLEAR_TASK flag, unlike the content intent.
                        actionIntent = PendingIntent.getActivity(this, 0, Intent(Intent.ACTION_VIEW, Uri.parse(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)

                        Log.d(className, "Action: $action, Title: $actionTitle")
                    }
                }


            }

            // Channels exist only on Android 8+. Below that, this block is skipped and
            // selectChannelID keeps its previous value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (notificationSound.isNotEmpty()) {

                    val soundUri: Uri? =
                        Uri.parse("android.resource://" + applicationInfo.packageName + "/raw/" + notificationSound)

                    if (soundUri != null) {
                        // Creates a new channel only the first time a sound name is seen. The
                        // sound name is stored as a key whose value is the channel name. Because
                        // Android fixes a channel's sound once the channel is created, each
                        // distinct sound gets its own numbered channel.
                        if (!SharedPrefs.isKeyContained(notificationSound)) {
                            if (SharedPrefs.isKeyContained("CHANNEL_NUMBER_CALVOMEX")) {
                                val generic: String? =
                                    SharedPrefs.getGenericKeyDataString("CHANNEL_NUMBER_CALVOMEX")

                                // A stored counter of "2" yields channel "CALVOMEX-3" and stores "3"
                                // back; a non-numeric value throws here.
                                val channelNumber = generic!!.toInt() + 1
                                channelName = "CALVOMEX-" + channelNumber
                                SharedPrefs.saveGenericString(
                                    "CHANNEL_NUMBER_CALVOMEX",
                                    channelNumber.toString()
                                )
                                SharedPrefs.saveGenericString(notificationSound, channelName)

                            } else {
                                val channelNumber = 1
                                SharedPrefs.saveGenericString(
                                    "CHANNEL_NUMBER_CALVOMEX",
                                    channelNumber.toString()
                                )
                                channelName = "CALVOMEX-" + channelNumber
                                SharedPrefs.saveGenericString(notificationSound, channelName)
                            }

                            ChannelInit.prepare()
                            val channel =
                                NotificationChannels.create(channelName, channelName)
                            val audioAttributes = AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                            // The sound is a raw resource named by notificationSound, set with
                            // notification usage.
                            channel.setSound(soundUri, audioAttributes)
                            notificationManager.createNotificationChannel(channel)
                        }

                    } else {
                        ChannelInit.prepare()
                        val channel = NotificationChannels.createDefault()

                        notificationManager.createNotificationChannel(channel)
                    }
                } else {
                    ChannelInit.prepare()
                    val channel = NotificationChannels.createDefault()

                    notificationManager.createNotificationChannel(channel)
                }


                // A sound that already has a channel uses it; otherwise the default "calvomex" id is
                // used.
                selectChannelID =
                    if (notificationSound.isNotEmpty() && SharedPrefs.isKeyContained(
                            notificationSound
                        )
                    ) {

                        SharedPrefs.getGenericKeyDataString(notificationSound)!!
                    } else CHANNEL_ID

            }


            // Defaults to the app icon. A stored "notification_icon_calvomex" value is parsed as a
            // resource id, and a non-numeric value throws, which skips the notification.
            var notiIcon = applicationInfo.icon
            if (SharedPrefs.isKeyContained("notification_icon_calvomex")) {
                val generic: String = SharedPrefs.getGenericKeyDataString("notification_icon_calvomex")!!
                notiIcon = generic.toInt()
            }

            // Each getBitmapFromUrl call downloads the image again, so one picture notification
            // fetches it several times. If this first fetch returns null, the text layout is used.
            val notificationBuilder = if(getBitmapFromUrl(url) != null){
                if(intent == null) {
                    // Picture layout: BigPictureStyle shows the image when expanded, and
                    // bigLargeIcon(null) hides the large icon in that state. This null-intent case
                    // has no content intent and no action button.
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSubText(subtitle)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(url))
                                    .bigLargeIcon(null as Bitmap?)
                            )
                            .setAutoCancel(true)
                    }
                }else if (action.isNotBlank() && actionTitle.isNotBlank()) {
                    // The action button appears only when both the action and its title are
                    // non-blank, which in practice means a JSON action supplied them.
                    val inputButton = NotificationCompat.Action.Builder(
                        null, actionTitle, actionIntent
                    ).build()
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .addAction(inputButton)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(intent)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(url))
                                    .bigLargeIcon(null as Bitmap?)
                            )
                            .setAutoCancel(true)
                    }
                }else {
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            .setContentIntent(intent)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(url))
                                    .bigLargeIcon(null as Bitmap?)
                            )
                            .setAutoCancel(true)
                    }
                }
            }else {
                // Text layout with no image. It uses PRIORITY_HIGH, where the picture layout uses
                // PRIORITY_DEFAULT, and BigTextStyle expands the body.
                if (intent == null) {
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSubText(subtitle)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(
                                NotificationCompat.BigTextStyle().bigText(message)
                            )
                            .setAutoCancel(true)

                    }
                } else if (action.isNotBlank() && actionTitle.isNotBlank()) {
                    val inputButton = NotificationCompat.Action.Builder(
                        null, actionTitle, actionIntent
                    ).build()
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .addAction(inputButton)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(
                                NotificationCompat.BigTextStyle().bigText(message)
                            )
                            .setContentIntent(intent)
                            .setAutoCancel(true)
                    }
                } else {
                    NotificationCompat.Builder(this, selectChannelID).apply {
                        this.setSmallIcon(notiIcon)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(
                                NotificationCompat.BigTextStyle().bigText(message)
                            )
                            .setContentIntent(intent)
                            .setAutoCancel(true)
                    }
                }
            }

            // The fixed id means each new notification replaces the previous one.
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        } catch (e: Exception) {
            ExceptionLogger.log(e, "createNotification")
        }

    }

    /**
     * Returns null for an empty URL, for an IOException (which is logged), or when BitmapFactory
     * cannot decode the stream. Any other exception, such as a non-HTTP URL failing the cast,
     * reaches the caller's catch.
     */
    private fun getBitmapFromUrl(url: String): Bitmap? {
        return try {
            if (url.isNotEmpty()) {
                val conn = URL(url).openConnection() as HttpURLConnection
                conn.doInput = true
                conn.connect()
                val input: InputStream = conn.inputStream
                // The stream is closed and the connection released whether or not decoding
                // succeeds.
                try { BitmapFactory.decodeStream(input) } finally { input.close(); conn.disconnect() }
            } else null
        } catch (e: IOException) {
            EventManager().exceptionLog(e, "image-postNotificationView")
            null
        }
    }


    /**
     * Only logs the refreshed token; this code does not store it or send it anywhere.
     */
    override fun onNewToken(token: String) {
        Log.d(TAG, "Refreshed token: $token")
    }

    companion object {
        private const val TAG = "FirebaseMessaging"
        /**
         * Shared by every notify call, so only one notification from this service is visible at a
         * time.
         */
        const val NOTIFICATION_ID: Int = 123
        const val CHANNEL_ID = "calvomex"
    }

    /**
     * Raw resource name of the custom sound; an empty value selects the default channel path.
     */
    private var notificationSound = ""
    /**
     * Channel id passed to every builder; on Android 8+ it is set each time before use.
     */
    private var selectChannelID = ""
    /**
     * Name of the most recently created sound channel, "CALVOMEX-" followed by the counter.
     */
    private var channelName=""
}
