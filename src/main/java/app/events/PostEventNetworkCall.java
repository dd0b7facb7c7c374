/*
 * Processes the server's answer to a posted event request on a coroutine. It resets the shared
 * event counter and resolves the first event's name. It then records install or launch state, and
 * may schedule a DelayedTask when "App Installed" arrives after "App Launched". For an offline
 * upload it deletes stored records through the DAO's shared delete statement inside one
 * transaction and stops. For a live event it checks the response for campaigns. It then posts an
 * EventDelayTask to the main looper after the first campaign's entry time. Errors at each stage
 * are logged with labelled exceptionLog calls, and the job otherwise returns Unit.
 */
package app.events;


import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.entities.EventIdName;
import app.network.EventDelayTask;
import state.AppState;
import app.store.RecordEventDao;
import app.store.SharedPrefs;
import app.tasks.DelayedTask;

import com.calvomex.insights.classes.EventManager;
import com.calvomex.insights.localrespository.AppDatabase;
import com.calvomex.insights.localrespository.AppDatabase_Impl;
import com.calvomex.insights.networkservices.requests.EventRequest;
import com.calvomex.insights.networkservices.responses.AddEventResponse;
import com.calvomex.insights.networkservices.responses.Campaigns;

import java.util.ArrayList;
import java.util.Collection;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

public final class PostEventNetworkCall extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * Selects between clearing stored records (false) and campaign scheduling (true).
     */
    public final boolean isLiveEvent;
    public final EventManager manager;
    public final EventRequest request;
    /**
     * May be null, or may lack data or campaigns; the scheduling stage treats that as an error.
     */
    public final AddEventResponse response;
    public final Context context, appContext;

    public PostEventNetworkCall(EventManager eventManager, EventRequest eventRequest, boolean isLiveEvent, AddEventResponse addEventResponse, Context context, Context appContext, Continuation continuation) {
        super(2, continuation);
        this.manager = eventManager;
        this.request = eventRequest;
        this.isLiveEvent = isLiveEvent;
        this.response = addEventResponse;
        this.context = context;
        this.appContext = appContext;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PostEventNetworkCall(this.manager, this.request, this.isLiveEvent, this.response, this.context, this.appContext, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((PostEventNetworkCall) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object unit = Unit.INSTANCE;
        String installedMessage = "App Installed";
        EventManager eventManager = this.manager;
        ResultKt.throwOnFailure(result);
        // Stays 0 unless the first campaign supplies a non-empty entry time.
        long delay = 0;
        try {
            // The shared counter is reset on every call, before the name lookup, so even a failing
            // lookup leaves it at 0.
            AppState.eventCount = 0;
            Log.d(eventManager.logTag, "Event Count value " + AppState.eventCount);
            EventManager.Companion companion = EventManager.Companion;
            ArrayList eventIdNameById = companion.getDatabase().getEventDao().getEventIdNameById(this.request.getEvents().get(0).getEventId());
            // An unknown event id gives "", which skips all three name branches but still
            // continues to the record or campaign stage.
            String eventName = eventIdNameById.isEmpty() ^ true ? ((EventIdName) eventIdNameById.get(0)).name : "";
            Log.d(eventManager.logTag, eventName + " response successfully captured");
            if (Intrinsics.areEqual(eventName, "App Launched")) {
                AppState.appLaunched = true;
            } else if (Intrinsics.areEqual(eventName, "App Installed")) {
                SharedPrefs.saveAppInstalled(true);
                // AppState.appLaunched is static and set only by an earlier "App Launched"
                // response, so the task is queued only when the launch response was seen first.
                if (AppState.appLaunched) {
                    Log.v(eventManager.logTag, "App Launched called 1047");
                    // callBeforeAPISuccess is invoked here and its result picks the delay: true
                    // gives 3000 ms, false runs the task on the next main-loop turn.
                    new Handler(Looper.getMainLooper()).postDelayed(new DelayedTask(9), eventManager.callBeforeAPISuccess() ? 3000 : 0);
                }
                Log.d(eventManager.logTag, installedMessage);
            } else if (Intrinsics.areEqual(eventName, "Mobile App Installed")) {
                SharedPrefs.saveGenericBoolean("app_install_success_new_calvomex", true);
                Log.d(eventManager.logTag, "Mobile App Installed Successfully");
            }
            // After an offline upload the stored events are deleted and the job ends, so the
            // campaign scheduling below runs only for a live event.
            if (!this.isLiveEvent) {
                RecordEventDao recordEventDao = companion.getDatabase().getRecordEventDao();
                AppDatabase appDatabase = (AppDatabase_Impl) recordEventDao.__db;
                // Room forbids this blocking call inside a suspending transaction, so the check
                // comes before acquiring the statement.
                appDatabase.assertNotSuspendingTransaction();
                SharedSQLiteStatement deleteStatement = recordEventDao.deleteStatement;
                SupportSQLiteStatement statement = deleteStatement.acquire();
                appDatabase.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    appDatabase.setTransactionSuccessful();
                    // Returning inside the try still runs the finally block. The transaction is
                    // ended, and the statement is released back to the shared statement even if
                    // the delete throws, which rolls the transaction back.
                    return unit;
                } finally {
                    appDatabase.endTransaction();
                    deleteStatement.release(statement);
                }
            }
            AddEventResponse addEventResponse = this.response;
            try {
                Campaigns data;
                Collection campaigns;
                Boolean hasCampaigns;
                // A null response, null data or null campaign list leaves hasCampaigns null.
                // checkNotNull then throws, which is caught below and logged as
                // "postEventNetworkCall - 4". An empty list just returns Unit.
                if (addEventResponse != null && (data = addEventResponse.getData()) != null && (campaigns = data.getCampaigns()) != null) {
                    hasCampaigns = !campaigns.isEmpty();
                } else {
                    hasCampaigns = null;
                }
                Intrinsics.checkNotNull(hasCampaigns);
                if (!hasCampaigns) {
                    return unit;
                }
                try {
                    // Only the first campaign's entry time is used, as milliseconds for
                    // postDelayed. For example, "2500" delays the task by 2.5 s and "" keeps 0. A
                    // non-numeric value such as "5s" makes parseLong throw, which is logged as
                    // "postEventNetworkCall - 3".
                    if (addEventResponse.getData().getCampaigns().get(0).getCampaignEntryTime().length() != 0) {
                        delay = Long.parseLong(addEventResponse.getData().getCampaigns().get(0).getCampaignEntryTime());
                    }
                    // On this path the job's result is the boolean from postDelayed rather than
                    // Unit.
                    return new Handler(Looper.getMainLooper()).postDelayed(new EventDelayTask(eventManager, addEventResponse, this.context, this.appContext, 16), delay);
                } catch (Exception e) {
                    eventManager.exceptionLog(e, "postEventNetworkCall - 3");
                    return unit;
                }
            } catch (Exception responseError) {
                eventManager.exceptionLog(responseError, "postEventNetworkCall - 4");
                return unit;
            }
        } catch (Exception error) {
            eventManager.exceptionLog(error, "postEventNetworkCall - 4");
            return unit;
        }
    }
}
