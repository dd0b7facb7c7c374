/*
 * A WorkManager job that posts one system event, the one named by SystemEventNames.nameOf(9), with
 * an empty payload through EventManager. doWork runs on a worker thread and moves onto the main
 * thread to make the post, blocking until the post returns.
 */
package com.calvomex.insights.firebaseservices

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import app.events.SystemEventNames
import com.calvomex.insights.classes.EventManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import app.model.EventModel

class DatabaseInsertionWorker(appContext: Context, workerParams: WorkerParameters):Worker(appContext, workerParams) {
    override fun doWork(): Result {
        Log.i("workmanger"," inside to do work but outside global !!")
        return try {
            // runBlocking returns once postEvent has run on the main thread, so doWork returns its
            // result after the post.
            runBlocking(Dispatchers.Main.immediate) {
                // Errors from building or posting the event are logged and swallowed here, so
                // doWork still reports success. Result.failure() is reached only if an exception
                // escapes runBlocking itself.
                try {
                    Log.d("className", "App in background")
                    val eventName = SystemEventNames.nameOf(9)
                    val event = EventModel(
                        eventName = eventName,
                        payload = emptyList()
                    )
                    val eventManger = EventManager()
                    eventManger.postEvent(event,applicationContext,null)
                }catch (e: Exception){
                    Log.v("className","Exception : $e")
                }

            }
            // The work was successful
            Result.success()
        } catch (e: Exception) {
            // The work has failed
            Result.failure()
        }
    }
}
