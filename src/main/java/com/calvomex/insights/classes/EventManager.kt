package com.calvomex.insights.classes

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import app.events.ClickOrInitTask
import app.events.DatabaseResetCoroutine
import app.events.DatabaseResetRetryCoroutine
import app.events.EventCaptureTask
import app.events.EventDispatchTask
import app.events.EventManagerRunnable
import app.events.FailedEventHandlerCoroutine
import app.events.IdentificationJob
import app.events.NotificationAnalyticsJob
import app.events.OfflineEventCheckCoroutine
import app.events.PopupActionJob
import app.events.PostEventCoroutine
import app.events.PostEventNetworkCall
import app.events.notificationViewTask
import app.events.sendErrorLogEvent
import app.events.syncAttributeList
import app.events.syncEventList
import app.install.referrer.InstallReferrerHandler
import app.model.EventModel
import app.store.SharedPrefs
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.API.APICallBack
import com.calvomex.insights.networkservices.API.APICalls
import com.calvomex.insights.networkservices.requests.EventProperty
import com.calvomex.insights.networkservices.requests.EventRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequest
import com.calvomex.insights.networkservices.requests.SetIdentificationRequestForLogin
import com.calvomex.insights.networkservices.responses.AddEventResponse
import com.calvomex.insights.networkservices.responses.AttributeListResponse
import com.calvomex.insights.networkservices.responses.BrandVerificationResponse
import com.calvomex.insights.networkservices.responses.EventListResponse
import com.calvomex.insights.networkservices.responses.FeatureResponse
import com.calvomex.insights.views.CampaignView
import device.info.DeviceInfo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import runtime.DatabaseHolder
import state.AppState
import store.InstallParams
import tracking.EventTracker

/**
 * The SDK's event manager. Instances are cheap and many callers make a new one for each call, so
 * the state that outlives a call lives in the preferences, in AppState and in the companion's
 * database.
 */
class EventManager {
    @JvmField
    val logTag: String = EventManager::class.java.simpleName

    @JvmField
    var context: Context? = null

    @JvmField
    var apiKey: String? = null

    /**
     * The customer instance id of the campaign being shown; popup actions carry it as their origin.
     */
    @JvmField
    var eventSourceId: String? = ""

    /**
     * The customer id that identification returned.
     */
    @JvmField
    var userId: String = SharedPrefs.getCustomerId() ?: ""

    @JvmField
    val handler = Handler(Looper.getMainLooper())

    var campaignId: String? = null

    val sessionIdGlobal: String
        get() = DeviceInfo().getSessionId()

    /**
     * Ids of "Android Error Log", "App Launched" and "Mobile App Installed" and of their properties,
     * keyed by name.
     */
    var mapOfLogEvents: MutableMap<String, Any> = LinkedHashMap()
    val mapOfAppLaunch: MutableMap<String, Any> = LinkedHashMap()
    val mapOfAppInstall: MutableMap<String, Any> = LinkedHashMap()

    /**
     * Passes of the offline upload since it last restarted, and the gap between passes.
     */
    var attemptCount = 0
    var intervalToSyncOfflineEvents = 3000L

    /**
     * True while the offline upload is scheduled. One upload runs per process, whichever instance
     * started it.
     */
    var handlerAdded: Boolean
        get() = uploadScheduled
        set(value) {
            uploadScheduled = value
        }

    enum class EventType(@JvmField val kind: Int) {
        FirstAppInstall(1), AppLaunched(2)
    }

    companion object {
        lateinit var database: AppDatabase

        /**
         * The catalogue is reset and validated again at most once per process when it cannot be
         * loaded.
         */
        private var catalogueRetried = false

        @Volatile
        private var uploadScheduled = false

        private const val RETRY_BEFORE_SETUP_MS = 5000L
    }

    /**
     * The SDK's start: stores the key, validates it and the brand, identifies the customer and
     * downloads the event and attribute catalogues.
     */
    fun initialize(context: Context, apiKey: String) {
        EventTracker.startWindow()
        handler.post(ClickOrInitTask(this, context, apiKey))
    }

    fun initializeSharePreference(context: Context) {
        SharedPrefs.init(context)
    }

    fun getFeatureStatus(name: String): Boolean = SharedPrefs.getFeatureStatus(name) == true

    /**
     * Features the backend has not named yet count as on. The backend's list is asked for once,
     * until a database reset asks for it again.
     */
    fun setDefaultFeatureStatus() {
        for (feature in listOf("Register Api", "Send Attribute")) {
            if (!SharedPrefs.isKeyContained(feature)) SharedPrefs.saveFeatureStatus(feature, true)
        }
        if (SharedPrefs.getGenericKeyData("feature_called_calvomex")) return
        APICalls().getFeaturesList(DeviceInfo.getHeaders(), object : APICallBack<FeatureResponse> {
            override fun onSuccess(body: FeatureResponse?) {
                body?.data?.forEach { SharedPrefs.saveFeatureStatus(it.name, it.enabled) }
                SharedPrefs.saveGenericBoolean("feature_called_calvomex", true)
                Log.d(logTag, "Features: ${body?.data}")
            }

            override fun onError(error: String) {
                Log.d(logTag, "Feature list failed: $error")
            }
        })
    }

    /**
     * With "Register Api" off nothing is registered with the backend: only the install detection
     * runs. Returns whether it was started.
     */
    fun callBeforeAPISuccess(): Boolean {
        if (getFeatureStatus("Register Api")) return false
        val manager = this
        CoroutineScope(Dispatchers.IO).launch { app.events.appInstallDetectTask(manager) }
        return true
    }

    fun validateBrand() {
        APICalls().getData(DeviceInfo.getHeaders(), object : APICallBack<BrandVerificationResponse> {
            override fun onSuccess(body: BrandVerificationResponse?) {
                val brand = body?.message
                val storedBrand = SharedPrefs.getGenericKeyDataString("brand_calvomex")
                Log.d(logTag, "Brand validated: $brand")
                SharedPrefs.saveApiKeyStatus(true)
                if (brand != null) SharedPrefs.saveGenericString("brand_calvomex", brand)
                // Another brand's catalogue is dropped and the brand validated again.
                if (brand != null && !storedBrand.isNullOrEmpty() && storedBrand != brand) {
                    CoroutineScope(Dispatchers.IO).launch(block = start(DatabaseResetCoroutine(this@EventManager, null)))
                    return
                }
                SharedPrefs.saveGenericBoolean("validate_brand_calvomex", true)
                // The feature list needs the validated key, which the first start had not stored yet.
                setDefaultFeatureStatus()
                if (SharedPrefs.getCustomerId().isNullOrEmpty()) postIdentification()
                else handler.post(EventManagerRunnable(this@EventManager, 2))
            }

            override fun onError(error: String) {
                Log.d(logTag, "Brand validation failed: $error")
                SharedPrefs.saveApiKeyStatus(false)
            }
        })
    }

    fun postIdentification() {
        val request = SetIdentificationRequest(
            DeviceInfo.getUniqueDeviceId(context ?: CalvomexContext.context)
        )
        APICalls().postIdentification(DeviceInfo.getHeaders(), request, object : APICallBack<BrandVerificationResponse> {
            override fun onSuccess(body: BrandVerificationResponse?) {
                val customerId = body?.customerId ?: return
                SharedPrefs.saveCustomerId(customerId)
                userId = customerId
                Log.d(logTag, "Identified as customer $customerId")
                CoroutineScope(Dispatchers.IO).launch(block = start(IdentificationJob(this@EventManager, null)))
                handler.post(EventManagerRunnable(this@EventManager, 0))
            }

            override fun onError(error: String) {
                Log.d(logTag, "Identification failed: $error")
            }
        })
    }

    fun continueAfterIdentification() {
        CoroutineScope(Dispatchers.IO).launch(block = start(OfflineEventCheckCoroutine(this, null)))
    }

    /**
     * Identifies the user by the host app's own identity and keeps it for later identifications.
     */
    fun login(uniqueIdentity: String, context: Context) {
        initializeSharePreference(context)
        val request = SetIdentificationRequestForLogin(
            DeviceInfo.getUniqueDeviceId(context), SharedPrefs.getCustomerId(), uniqueIdentity
        )
        APICalls().postIdentificationForLogin(DeviceInfo.getHeaders(), request, object : APICallBack<BrandVerificationResponse> {
            override fun onSuccess(body: BrandVerificationResponse?) {
                body?.customerId?.let {
                    SharedPrefs.saveCustomerId(it)
                    userId = it
                }
                SharedPrefs.saveIdentityStatus(true)
                SharedPrefs.saveGenericString("unique_identity_calvomex", uniqueIdentity)
                Log.d(logTag, "Logged in as $uniqueIdentity")
                handler.post(EventManagerRunnable(this@EventManager, 1))
            }

            override fun onError(error: String) {
                Log.d(logTag, "Login failed: $error")
                SharedPrefs.saveIdentityStatus(false)
            }
        })
    }

    fun getListOfAllEvents() {
        val manager = this
        APICalls().getEventList(DeviceInfo.getHeaders(), object : APICallBack<EventListResponse> {
            override fun onSuccess(body: EventListResponse?) {
                CoroutineScope(Dispatchers.IO).launch { syncEventList(manager, body) }
            }

            override fun onError(error: String) {
                Log.d(logTag, "Event list failed: $error")
                retryCatalogue()
            }
        })
    }

    fun getListOfAttribute() {
        val manager = this
        APICalls().getAttributeList(DeviceInfo.getHeaders(), object : APICallBack<AttributeListResponse> {
            override fun onSuccess(body: AttributeListResponse?) {
                CoroutineScope(Dispatchers.IO).launch { syncAttributeList(body, manager) }
            }

            override fun onError(error: String) {
                Log.d(logTag, "Attribute list failed: $error")
                retryCatalogue()
            }
        })
    }

    private fun retryCatalogue() {
        if (catalogueRetried) return
        catalogueRetried = true
        CoroutineScope(Dispatchers.IO).launch(block = start(DatabaseResetRetryCoroutine(this, null)))
    }

    /**
     * Setup is complete: stored events go out, pending notification views are posted again and
     * the queued system events are processed.
     */
    fun callAfterAPISuccess() {
        val manager = this
        Log.d(logTag, "SDK setup complete")
        EventTracker.ready = true
        uploadOfflineEvents()
        CoroutineScope(Dispatchers.IO).launch { notificationViewTask(manager) }
        handler.post(EventManagerRunnable(this, 0))
    }

    /**
     * Starts the periodic upload of the events stored while offline, unless it is already running.
     */
    fun uploadOfflineEvents() {
        if (handlerAdded) return
        handlerAdded = true
        handler.postDelayed(OfflineUploadPass(this), intervalToSyncOfflineEvents)
    }

    /**
     * Runs the system events that were tracked while the catalogue was not ready yet.
     */
    suspend fun processQueue() {
        if (!EventTracker.ready) return
        for (action in EventTracker.drain()) {
            try {
                action()
            } catch (e: Exception) {
                exceptionLog(e, "processQueue")
            }
        }
    }

    /**
     * Reads the install referrer once; the referrer handler then decides whether the install event
     * is sent.
     */
    fun recordAppInstall(context: Context) {
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                Log.d(logTag, "Install referrer connection: $responseCode")
                if (responseCode != InstallReferrerClient.InstallReferrerResponse.OK) return
                val referrerHandler = InstallReferrerHandler(InstallParams(client, context, logTag), DatabaseHolder(EventManager.database), null)
                CoroutineScope(Dispatchers.IO).launch(block = start(referrerHandler)).invokeOnCompletion { client.endConnection() }
            }

            override fun onInstallReferrerServiceDisconnected() {
                Log.d(logTag, "Install referrer disconnected")
            }
        })
    }

    /**
     * Records a host app's custom event. Properties and event names the catalogue does not know
     * are dropped when the event is sent.
     */
    fun postEvent(event: EventModel, clientAppContext: Context) {
        handler.post(EventDispatchTask(this, event, clientAppContext, 0))
    }

    /**
     * Events of a host app that come before setup is complete are tried once more a little later;
     * the retry passes no appContext. Calls from other threads move to the main thread first.
     */
    fun postEvent(event: EventModel, context: Context?, appContext: Context?) {
        try {
            if (context == null) return
            if (Looper.myLooper() != Looper.getMainLooper()) {
                CoroutineScope(Dispatchers.Main).launch(block = start(PostEventCoroutine(this, event, context, appContext, null)))
                return
            }
            initializeSharePreference(context)
            this.context = context
            if (!EventTracker.ready && appContext != null) {
                handler.postDelayed(EventDispatchTask(this, event, context, 1), RETRY_BEFORE_SETUP_MS)
                return
            }
            AppState.eventCount++
            val withSystemProperties = EventModel(event.eventName, getSystemProperties(event).toList())
            val eventProperties = Ref.ObjectRef<List<EventProperty>>()
            eventProperties.element = emptyList()
            handler.post(EventCaptureTask(appContext ?: context, this, withSystemProperties, eventProperties, eventSourceId ?: "", context))
        } catch (e: Exception) {
            exceptionLog(e, "postEvent")
        }
    }

    /**
     * A notification event: "Notification Viewed" or "Notification Clicked" for one notification
     * instance.
     */
    fun <T> postEventInternal(eventName: String, value: String, origin: String, key: String, context: Context, campaignCustomerInstanceId: String) {
        initializeSharePreference(context)
        postEventPopUpAction(eventName, value, origin, key, campaignCustomerInstanceId, true)
    }

    fun postPopUpActionEvent(label: String, action: String, buttonId: String, context: Context?) {
        Log.d(logTag, "Popup action $action: $label $buttonId")
        postEventPopUpAction(label, buttonId, action, action, eventSourceId ?: "", false)
    }

    /**
     * Notification events go out with their own origin; popup actions go out as "Popup Action"
     * with the action's label as the property.
     */
    fun postEventPopUpAction(eventName: String, value: String, origin: String, key: String, campaignInstanceId: String, isNotification: Boolean) {
        val job = if (isNotification) NotificationAnalyticsJob(this, eventName, value, key, origin, campaignInstanceId, APICalls(), null)
        else PopupActionJob(key, this, value, campaignInstanceId, APICalls(), null)
        CoroutineScope(Dispatchers.IO).launch(block = start(job))
    }

    fun button_click(buttonId: String, context: Context) {
        handler.post(ClickOrInitTask(this, buttonId, context, 2))
    }

    fun close(buttonId: String, context: Context) {
        handler.post(ClickOrInitTask(this, buttonId, context, 0))
    }

    fun click(buttonId: String, context: Context) {
        handler.post(ClickOrInitTask(this, buttonId, context, 1))
    }

    fun visit(context: Context) {
        postPopUpActionEvent("Visit", "visit", campaignId ?: "", context)
    }

    fun form_submit(formData: String, context: Context, view: CampaignView) {
        postPopUpActionEvent("Form Submit", "form_submit", formData, context)
    }

    fun postEventNetworkCall(request: EventRequest, isLiveEvent: Boolean, context: Context, appContext: Context?) {
        val manager = this
        APICalls().postEvent(DeviceInfo.getHeaders(), request, object : APICallBack<AddEventResponse> {
            override fun onSuccess(body: AddEventResponse?) {
                CoroutineScope(Dispatchers.IO).launch(
                    block = start(PostEventNetworkCall(manager, request, isLiveEvent, body, context, appContext, null))
                )
            }

            override fun onError(error: String) {
                CoroutineScope(Dispatchers.IO).launch(block = start(FailedEventHandlerCoroutine(manager, request, error, null)))
            }
        })
    }

    /**
     * Error-log events are only logged on failure, so a failing post cannot log again.
     */
    fun postLogEventNetworkCall(request: EventRequest) {
        APICalls().postEvent(DeviceInfo.getHeaders(), request, object : APICallBack<AddEventResponse> {
            override fun onSuccess(body: AddEventResponse?) {
                Log.d(logTag, "Error log event sent")
            }

            override fun onError(error: String) {
                Log.d(logTag, "Error log event failed: $error")
            }
        })
    }

    /**
     * The device's and app's properties, then the event's own, which win on a shared name.
     */
    fun getSystemProperties(event: EventModel): Map<String, Any?> {
        val context = this.context ?: CalvomexContext.context
        val properties = LinkedHashMap<String, Any?>()
        properties["app-version"] = DeviceInfo.getClientAppVersion(context)
        properties["os-version"] = Build.VERSION.RELEASE
        properties["device-model"] = Build.MODEL
        properties["network-type"] = DeviceInfo.getNetworkType(context)
        properties.putAll(event.properties)
        return properties
    }

    fun removeFromCommaSeparatedString(list: String, item: String): String =
        list.split(",").filter { it.isNotEmpty() && it != item }.joinToString(",")

    /**
     * Only logs: the preferences call it when they fail, and sending an event would read them again.
     */
    fun exceptionLog(e: Exception, where: String) {
        ExceptionLogger.log(e, where)
    }

    fun errorLog(message: String) {
        val manager = this
        CoroutineScope(Dispatchers.IO).launch { manager.sendErrorLogEvent(message) }
    }
}

/**
 * Lets a coroutine body written as a Java SuspendLambda be launched like a Kotlin block.
 */
@Suppress("UNCHECKED_CAST")
private fun start(job: Function2<*, *, *>): suspend CoroutineScope.() -> Unit = job as suspend CoroutineScope.() -> Unit
