/*
 * Handles the broadcast sent when a notification is tapped. It first posts a click event for the
 * stored customer instance id and removes that id key, then, two seconds later on the main thread,
 * opens either the stored deep link or the app's own launch activity. The deep-link path depends
 * on a flag key and a URL that are both read from SharedPrefs. If no activity accepts the link,
 * openInBrowser retries it as a web URL, and each successful deep-link start removes the flag key.
 */
package com.calvomex.insights.firebaseservices

import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.store.SharedPrefs

class NotificationClickReceiver : BroadcastReceiver() {
    private val className = FireBaseMessagingService::class.simpleName
    /**
     * Posts a "Notification Clicked" event with the given id, then removes the stored id key; the
     * two log lines show whether the key exists before and after removal. Exceptions go to
     * ExceptionLogger and are not rethrown, so onReceive still schedules navigation.
     */
    private fun postNotificationView(context: Context , customerInstanceId : String){
        try {
            Log.d(className , "Notification Click Called CustomerInstanceId $customerInstanceId")
            EventManager().postEventInternal<String>("Notification Clicked" , "" , "click" , "" , context , customerInstanceId)
            Log.d(className , "Notification Click Called CustomerInstanceId ${SharedPrefs.isKeyContained("customer_instance_id_calvomex")}")
            SharedPrefs.removeKey("customer_instance_id_calvomex")
            Log.d(className , "Notification Click Called CustomerInstanceId ${SharedPrefs.isKeyContained("customer_instance_id_calvomex")}")
        }catch (ex : Exception){
            ExceptionLogger.log(ex,"postNotificationView")
        }
    }
    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            Log.d("NotificationClickReceiver", "Notification click capture")
            val customerInstanceId = SharedPrefs.getCustomerInstanceId()
            // If context or the stored id is null, these assertions throw inside onReceive; the
            // outer catch logs it and no navigation is scheduled.
            postNotificationView(context!! , customerInstanceId!!)
            // The posted block runs after onReceive has returned, so the outer try/catch does not
            // cover exceptions thrown inside it.
            Handler(Looper.getMainLooper()).postDelayed({
                CoroutineScope(Dispatchers.Main).launch {
                    // Three cases: flag present with a non-empty link opens the link; flag present
                    // with an empty link launches the app with extras; no flag launches the app
                    // plainly.
                    if(SharedPrefs.isKeyContained("DEEP_LINK_NOTIFICATION_calvomex")){
                        if((SharedPrefs.getDeepLink()!!).isNotEmpty()){
                            Log.d(className, "Deep link found !!")
                            try {
                                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is
                                // not an Activity. The flag key is removed only if startActivity
                                // did not throw.
                                val launchIntent = Intent(Intent.ACTION_VIEW)
                                launchIntent.data = Uri.parse(SharedPrefs.getDeepLink()!!)
                                launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(launchIntent)
                                SharedPrefs.removeKey("DEEP_LINK_NOTIFICATION_calvomex")
                            } catch (exc: Exception) {
                                Log.d(className , "Deep Link Activity not found ${exc}")
                                val deeplink = SharedPrefs.getDeepLink()!!
                                if(!deeplink.startsWith("http://") && !deeplink.startsWith("https://")){
                                    openInBrowser(context, Uri.parse("http://$deeplink"))
                                }else{
                                    openInBrowser(context, Uri.parse(deeplink))
                                }
                            }
                        }
                        else{
                            try {
                                // The first lookup only checks that a launcher intent exists; if
                                // the package has none, nothing is started.
                                val packageName = context?.applicationInfo?.packageName
                                val packageManager = context?.applicationContext?.packageManager
                                val launchIntent = packageManager?.getLaunchIntentForPackage(packageName!!)
                                if (launchIntent != null){

                                    val intent = packageManager!!.getLaunchIntentForPackage(packageName!!)?.apply {
                                        putExtra("NOTIFICATION", "CLICKED")
                                        putExtra("customerInstanceId", "1234")
                                        // CLEAR_TASK combined with NEW_TASK replaces any existing
                                        // task of the app, so the launch activity starts fresh and
                                        // receives these extras.
                                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    }
                                    context.startActivity(intent)
                                }
                            }catch (ex : Exception){
                                Log.d(className , "Activity not found ${ex}")
                            }
                        }
                    }
                    else{
                        try {
                            // Same launch as the empty-link case, but without the
                            // customerInstanceId extra.
                            val packageName = context?.applicationInfo?.packageName
                            val packageManager = context?.applicationContext?.packageManager
                            val launchIntent = packageManager?.getLaunchIntentForPackage(packageName!!)
                            if (launchIntent != null){
                                val intent = packageManager!!.getLaunchIntentForPackage(packageName!!)?.apply {
                                    putExtra("NOTIFICATION", "CLICKED")
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                }
                                context.startActivity(intent)
                            }
                        }catch (ex : Exception){
                            Log.d(className , "Activity not found ${ex}")
                        }
                    }
                }
            }, 2000)
        }
        catch (e:Exception){
            ExceptionLogger.log(e, "onReceive NotificationClickReceiver")
        }
    }
    /**
     * Opens the URI with any ACTION_VIEW handler in a new task and clears the deep-link flag on
     * success. On failure it logs, builds a task-stack PendingIntent around the app's launch
     * intent, and reports the exception through EventManager; in that case the flag key is left in
     * place.
     */
    private fun openInBrowser(context: Context, uri: Uri) {
        try {
            val intentSomeWhere = Intent(Intent.ACTION_VIEW, uri)
            intentSomeWhere.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intentSomeWhere)
            SharedPrefs.removeKey("DEEP_LINK_NOTIFICATION_calvomex")
        } catch (e: Exception) {
            Log.d(className, "Activity not found ${e}")
            val packageName = context.applicationInfo?.packageName
            val launchIntent = context.applicationContext?.packageManager!!.getLaunchIntentForPackage(packageName!!)
            val stackBuilder = TaskStackBuilder
                .create(context)
                .addNextIntentWithParentStack(launchIntent)
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later; with request
            // code 0, FLAG_UPDATE_CURRENT updates any matching existing PendingIntent in place.
            stackBuilder.getPendingIntent(
                0,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            EventManager().exceptionLog(e,"openInBrowser")
        }
    }
}
