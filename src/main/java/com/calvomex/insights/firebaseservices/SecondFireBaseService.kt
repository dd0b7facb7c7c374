/*
 * Turns an incoming Firebase data message into a shown notification and records that the
 * notification was viewed. notificationMessage is the entry point: it checks that the message is
 * an app_sdk campaign, stores the campaign instance id and view state in SharedPrefs, and posts a
 * view event now and again after three seconds. It then builds the tap intent and, unless the
 * message is silent, hands off to createNotification. createNotification reads the payload, picks
 * or creates a channel for the requested sound, and builds an image or text notification,
 * downloading the image through getBitmapFromUrl. Fields such as notificationSound, deepLink and
 * keyValuePairObject live on the instance and carry values from one message to the next.
 */
package com.calvomex.insights.firebaseservices

import compat.ChannelSetup
import channels.ChannelFactory
import app.store.SharedPrefs
import com.google.firebase.messaging.RemoteMessage
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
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
import org.json.JSONArray
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Extends nothing; callers hand it each RemoteMessage and a Context through notificationMessage,
 * and one instance keeps its fields between calls.
 */
class SecondFireBaseService {
    /**
     * Log tag taken from FireBaseMessagingService's simple name, so log lines from here appear
     * under that class's name.
     */
    private val className = FireBaseMessagingService::class.simpleName
    var app_icon = 0
    /**
     * Set from notificationAction or from the first entry of actions, and written again in
     * notificationMessage before it is saved to SharedPrefs.
     */
    private var deepLink = ""
    /**
     * Extra key under which keyValuePairObject is put on both the launch intent and the deep link
     * intent.
     */
    private val KEY_VALUE_PAIR = "keyValuePair"
    /**
     * Filled only when keyValuePairs is non-blank, so a message without that key reuses the value
     * from an earlier message on this instance.
     */
    private var keyValuePairObject = ""
    /**
     * Channel id passed to every NotificationCompat.Builder; it is assigned only on API 26 and
     * above.
     */
    private var selectChannelID = ""
    /**
     * Name of a sound file under res/raw, also used as the SharedPrefs key that maps the sound to
     * its channel name.
     */
    private var notificationSound = ""
    /**
     * Name and id of a newly numbered sound channel.
     */
    private var channelName = ""

    /**
     * Builds and posts the notification; any exception, including a JSON or number parse error, is
     * logged and nothing is shown.
     */
    private fun createNotification(
        remoteMessage: RemoteMessage,
        pendingIntent: PendingIntent?,
        context: Context
    ) {
        var title = ""
        var message = ""
        var subtitle = ""
        var action = ""
        var actionTitle = ""
        var actionIntent: PendingIntent? = null
        var url = ""
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        Log.d("remote data : ", "" + remoteMessage)

        try {
            if (remoteMessage.data != null) {
                // Title, subtitle and body are taken only when non-blank; otherwise they stay
                // empty.
                if (remoteMessage.data["title"]?.isNotBlank() == true) {
                    title = remoteMessage.data["title"].toString()
                }
                if (remoteMessage.data["subtitleMessage"]?.isNotBlank() == true) {
                    subtitle = remoteMessage.data["subtitleMessage"].toString()
                }
                if (remoteMessage.data["body"]?.isNotBlank() == true) {
                    message = remoteMessage.data["body"].toString()
                }
                // image is taken whenever the key exists, even if blank; an empty image makes
                // getBitmapFromUrl return null, so the text layout is used.
                if (remoteMessage.data["image"] != null) {
                    url = remoteMessage.data["image"].toString()
                    Log.d(className, "url = $url")
                }
                // Because notificationSound is a field, it keeps the previous message's value when
                // this key is absent.
                if (remoteMessage.data["notificationSound"] != null) {
                    notificationSound = remoteMessage.data["notificationSound"].toString()
                    Log.d(className, "notificationSound = $notificationSound")
                }
                if (remoteMessage.data["notificationAction"]?.isNotBlank() == true) {
                    action = remoteMessage.data["notificationAction"].toString()
                    deepLink = action
                }
                // actions overrides notificationAction: only the first array element is read, and
                // its action URI opens directly through its own ACTION_VIEW PendingIntent. A
                // missing action or title key throws, which ends the method through the catch
                // below, so no notification is posted.
                if (remoteMessage.data["actions"]?.isNotBlank() == true) {
                    val actionsJson = remoteMessage.data["actions"].toString()
                    val actionsArray = JSONArray(actionsJson)
                    if (actionsArray.length() > 0) {
                        val firstAction = actionsArray.getJSONObject(0) // Fetch first action
                        action = firstAction.getString("action")
                        actionTitle = firstAction.getString("title")
                        deepLink = action
                        actionIntent = PendingIntent.getActivity(context, 0, Intent(Intent.ACTION_VIEW, Uri.parse(action)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                        Log.d(className, "Action: $action, Title: $actionTitle")
                    }
                }
            }
            // Channels exist only from API 26; below that no channel is created and
            // selectChannelID keeps whatever value it last held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val soundUri: Uri? = if (notificationSound.isNotEmpty()) {
                    Uri.parse("android.resource://${context.applicationInfo.packageName}/raw/$notificationSound")
                } else {
                    null
                }


                // A sound name maps to its own channel, stored in SharedPrefs as sound name to
                // channel name, while "CHANNEL_NUMBER_CALVOMEX" holds the last number used. For
                // example, the first sound "chime" gets "CALVOMEX-1", and a later new sound "bell"
                // gets "CALVOMEX-2". A sound already mapped skips creation and reuses its stored
                // channel.
                if (soundUri != null) {
                    // One channel per sound file, since a channel's sound cannot change after creation
                    if (!SharedPrefs.isKeyContained(notificationSound)) {
                        if (SharedPrefs.isKeyContained("CHANNEL_NUMBER_CALVOMEX")){
                            // The stored counter is a string; the !! and toInt() throw if it is
                            // missing or not numeric, and the outer catch then skips the
                            // notification.
                            val channelNum = SharedPrefs.getGenericKeyDataString("CHANNEL_NUMBER_CALVOMEX")!!.toInt()
                            val newChannelNum = channelNum + 1
                            channelName = "CALVOMEX-${newChannelNum}"
                            SharedPrefs.saveGenericString("CHANNEL_NUMBER_CALVOMEX", newChannelNum.toString())
                            SharedPrefs.saveGenericString(notificationSound, channelName)
                        }else {
                            SharedPrefs.saveGenericString("CHANNEL_NUMBER_CALVOMEX", "1")
                            channelName = "CALVOMEX-1"
                            SharedPrefs.saveGenericString(notificationSound, "CALVOMEX-1")
                        }
                        // ChannelSetup.init() runs before each ChannelFactory call.
                        ChannelSetup.init()
                        val channel = ChannelFactory.create(channelName, channelName)
                        channel.setSound(
                            soundUri,
                            AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                                .build()
                        )
                        notificationManager.createNotificationChannel(channel)
                    }
                } else {
                    ChannelSetup.init()
                    // With no sound the default channel is registered on every message;
                    // registering an id that already exists does not reset the user's settings for
                    // it.
                    notificationManager.createNotificationChannel(ChannelFactory.createDefault())
                }
                // A mapped sound uses its stored channel, such as CALVOMEX-2; otherwise the
                // notification goes to CHANNEL_ID.
                selectChannelID = if(notificationSound.isNotEmpty() && SharedPrefs.isKeyContained(notificationSound)){
                    SharedPrefs.getGenericKeyDataString(notificationSound)!!
                }else{
                    CHANNEL_ID
                }

            }


            // The small icon defaults to the app's launcher icon; a stored
            // notification_icon_calvomex value overrides it as a resource id written as a decimal
            // string.
            var iconValue: Int = context.applicationInfo.icon

            if (SharedPrefs.isKeyContained("notification_icon_calvomex")) {
                val iconString = SharedPrefs.getGenericKeyDataString("notification_icon_calvomex")
                iconValue = iconString!!.toInt()
            }


            val builder: NotificationCompat.Builder

            // One call decides the layout, and each later setLargeIcon and bigPicture call runs
            // getBitmapFromUrl again, each a separate HTTP download. With an image the priority is
            // DEFAULT and BigPictureStyle shows it; without one the priority is HIGH and
            // BigTextStyle shows the full body.
            builder = if (getBitmapFromUrl(url) != null) {
                // With no pendingIntent the notification has no tap target and no action button.
                if (pendingIntent == null) {
                    NotificationCompat.Builder(context, selectChannelID)

                        .setSmallIcon(iconValue)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSubText(subtitle)
                        .setLargeIcon(getBitmapFromUrl(url))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setStyle(
                            NotificationCompat.BigPictureStyle().bigPicture(getBitmapFromUrl(url))
                                .bigLargeIcon(null as Bitmap?)
                        )
                        .setAutoCancel(true)
                } else {
                    // The action button is added only when both the action and its title are
                    // non-blank. It opens the action's own target.
                    if (action.isNotBlank() && actionTitle.isNotBlank()) {
                        val actionText = actionTitle
                        val action = NotificationCompat.Action.Builder(
                            null, // Icon for the action (optional)
                            actionText,
                            actionIntent
                        ).build()

                        NotificationCompat.Builder(context, selectChannelID)

                            .setSmallIcon(iconValue)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .addAction(action)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            //Set the intent that will have a fired when user clicks on notification.
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(url))
                                    .bigLargeIcon(null as Bitmap?)
                            )
                    } else {
                        NotificationCompat.Builder(context, selectChannelID)

                            .setSmallIcon(iconValue)
                            .setContentTitle(title)
                            .setSubText(subtitle)
                            .setContentText(message)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                            //Set the intent that will have a fired when user clicks on notification.
                            .setContentIntent(pendingIntent)
                            .setLargeIcon(getBitmapFromUrl(url))
                            .setStyle(
                                NotificationCompat.BigPictureStyle()
                                    .bigPicture(getBitmapFromUrl(url))
                                    .bigLargeIcon(null as Bitmap?)
                            )
                    }.setAutoCancel(true)
                }
            } else {
                // Text-only path, split the same way as above on pendingIntent and on action plus
                // actionTitle.
                if (pendingIntent != null) {
                    if (action.isNotBlank() && actionTitle.isNotBlank()) {
                        val actionText = actionTitle
                        val action = NotificationCompat.Action.Builder(
                            null, // Icon for the action (optional)
                            actionText,
                            actionIntent
                        ).build()
                        NotificationCompat.Builder(context, selectChannelID)

                            .setSmallIcon(iconValue)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSubText(subtitle)
                            .addAction(action)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                            .setContentIntent(pendingIntent)
                    } else {
                        NotificationCompat.Builder(context, selectChannelID)

                            .setSmallIcon(iconValue)
                            .setContentTitle(title)
                            .setContentText(message)
                            .setSubText(subtitle)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                            .setContentIntent(pendingIntent)
                    }.setAutoCancel(true)
                } else {
                    NotificationCompat.Builder(context, selectChannelID)
                        .setSmallIcon(iconValue)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setSubText(subtitle)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        .setAutoCancel(true)
                }

            }
            // A fixed id means each new notification replaces the one still shown from an earlier
            // message.
            notificationManager.notify(NOTIFICATION_ID, builder.build())

        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "createNotification")
        }
    }

    /**
     * Saves the instance id and posts a Notification Viewed event; a null id throws at !! and is
     * only logged.
     */
    private fun postNotificationView(context: Context, CustomerInstanceId: String?) {
        try {
            SharedPrefs.saveCustomerInstanceId(CustomerInstanceId!!)
            Log.d(className, "Notification View Called CustomerInstanceId $CustomerInstanceId")
            EventManager().postEventInternal<String>(
                "Notification Viewed",
                "",
                "view",
                "",
                context,
                CustomerInstanceId
            )
        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "postNotificationView")
        }
    }

    /**
     * Only messages with type app_sdk and a campaignCustomerInstanceId are handled; all others
     * return without any effect.
     */
    fun notificationMessage(remoteMessage: RemoteMessage, context: Context) {

        try {
            Log.d(TAG, "FireBase Data is : $remoteMessage")
            EventManager().initializeSharePreference(context)
            if (remoteMessage.data["type"] != null && remoteMessage.data["campaignCustomerInstanceId"] != null && remoteMessage.data["type"] == "app_sdk") {
                Log.v(className, " Notification view called")
                val customerInstanceId =
                    remoteMessage.data["campaignCustomerInstanceId"]!!
                SharedPrefs.saveCustomerInstanceId(customerInstanceId)
                // The viewed flag set here decides whether the delayed coroutine below posts the
                // view event a second time.
                SharedPrefs.saveNotificationViewed(true)
                // Deep link state is reset on every handled message and is set again below only if
                // notificationAction is non-blank.
                SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", false)
                SharedPrefs.saveGenericString("DEEP_LINK_NOTIFICATION_calvomex", "")

                postNotificationView(
                    context,
                    remoteMessage.data["campaignCustomerInstanceId"]
                )

                // Runs on the IO dispatcher in a new scope not tied to any caller, so nothing
                // cancels it; after 3 seconds it posts the view again if SharedPrefs still reports
                // viewed as true, and otherwise logs that the status was captured.
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Wait for 3000 milliseconds (3 seconds)
                        kotlinx.coroutines.delay(3000)

                        // Retry the postNotificationView function
                        try {
                            if (SharedPrefs.isNotificationViewed() == true) {
                                Log.v(className, "Retrying after 3 seconds")
                                postNotificationView(
                                    context,
                                    remoteMessage.data["campaignCustomerInstanceId"]
                                )
                            } else {
                                Log.v(className, "Notification status already captured")
                            }
                        } catch (ex: Exception) {
                            ExceptionLogger.log(ex, "postNotificationView")
                        }

                    } catch (e: Exception) {
                        ExceptionLogger.log(e, "postNotificationView")
                    }
                }

                // Appends the id to the comma-separated list only if a list already exists and
                // lacks it: "a,b" plus "c" gives "a,b,c", "b" leaves the list unchanged, and a
                // null list stays unsaved.
                val notificationInstances = SharedPrefs.getNotificationInstances()
                if (customerInstanceId.isNotEmpty()) {
                    if (notificationInstances != null) {
                        if (!notificationInstances.split(",").contains(customerInstanceId)) {
                            val newNotificationInstances = "$notificationInstances,$customerInstanceId"
                            Log.v(
                                className,
                                " Notification instances $newNotificationInstances"
                            )
                            SharedPrefs.saveNotificationInstances(newNotificationInstances)
                        }
                    }
                }


                val pkgName: String = context.applicationInfo.packageName
                // Without a launch intent for the app nothing further happens, so no notification
                // is shown.
                val launchIntent: Intent? = context.packageManager.getLaunchIntentForPackage(pkgName)

                if (launchIntent != null) {

                    SharedPrefs.saveCustomerInstanceId(customerInstanceId)
                    val packageName: String? = context.applicationInfo?.packageName
                    if (!remoteMessage.data["keyValuePairs"].isNullOrBlank()) {
                        keyValuePairObject = remoteMessage.data["keyValuePairs"].toString()
                    }
                    var notificationIntent: Intent? = null

                    if (packageName != null) {
                        notificationIntent = context.packageManager.getLaunchIntentForPackage(
                            packageName
                        )
                        // NEW_TASK with CLEAR_TASK starts the app in a fresh task and clears any
                        // activities already in that task.
                        notificationIntent?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        notificationIntent?.putExtra("", customerInstanceId)
                        notificationIntent?.putExtra(KEY_VALUE_PAIR, keyValuePairObject)
                    }
                    val pendingIntent: PendingIntent?
                    if (!remoteMessage.data["notificationAction"].isNullOrBlank()){
                        deepLink = remoteMessage.data["notificationAction"].toString()

                        val deepLinkUri = Uri.parse(remoteMessage.data["notificationAction"].toString())
                        val deepLinkWithCustomerInstanceId = deepLinkUri.buildUpon()
                            .appendQueryParameter("cInstanceId",customerInstanceId)
                            .build()
                        SharedPrefs.saveGenericBoolean("is_deep_present_calvomex", true)
                        SharedPrefs.saveGenericString("DEEP_LINK_NOTIFICATION_calvomex", deepLink)
                        val deepLinkIntent = Intent(Intent.ACTION_VIEW, deepLinkWithCustomerInstanceId)
                        deepLinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                        deepLinkIntent.putExtra(KEY_VALUE_PAIR, keyValuePairObject)
                        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing
                        // PendingIntent, so the latest keyValuePairObject is the one delivered.
                        // Apps targeting API 31 and above must give a mutability flag such as
                        // FLAG_IMMUTABLE.
                        pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            deepLinkIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }else{
                        pendingIntent = PendingIntent.getActivity(
                            context,
                            0,
                            notificationIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    }


                    // If isSilent is absent or "N" the notification is shown; any other value,
                    // such as "Y", suppresses it, while the view event and the state stored above
                    // still apply.
                    if (remoteMessage.data["isSilent"] != null) {
                        if (remoteMessage.data["isSilent"].toString() == "N") {
                            createNotification(remoteMessage, pendingIntent, context)
                        }


                        Log.d(className, "isSilent Notification = ${remoteMessage.data["isSilent"]}}")
                    } else {
                        createNotification(remoteMessage, pendingIntent, context)
                    }
                }
            }


        } catch (ex: Exception) {
            ExceptionLogger.log(ex, "onMessageReceived")
        }
    }

    /**
     * Downloads and decodes the image at url. It returns null for an empty url, an I/O failure, or
     * data that BitmapFactory cannot decode. The stream is closed and the connection dropped even
     * when decoding throws. Only IOException is caught here, so other exceptions reach the
     * caller's catch.
     */
    private fun getBitmapFromUrl(url: String): Bitmap? {
        try {

            if (url.isNotEmpty()) {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val input = connection.inputStream
                try { return BitmapFactory.decodeStream(input) } finally { input.close(); connection.disconnect() }
            }


            return null
        } catch (ex: IOException) {
            EventManager().exceptionLog(ex, "image-postNotificationView")
            return null
        }
    }

    companion object {
        /**
         * Log tag for the entry log in notificationMessage.
         */
        private const val TAG = "FirebaseMessaging"
        /**
         * Fallback channel id, used when no sound-specific channel applies.
         */
        const val CHANNEL_ID = "calvomex"
        /**
         * Shared by every notification posted from this class.
         */
        const val NOTIFICATION_ID = 123
    }
}
