/*
 * Gathers device, app and session facts for the rest of the app: formatted timestamps and their
 * differences, a persisted session id, an API-key check, request headers, app version, device
 * identifiers and network type. Instances hold a kind, a tag and a dateFormat. The no-arg
 * constructor sets the date pattern that parseTimestamp and getCurrentDateAndTime format with,
 * while the ContextHolder constructor puts a detected development platform name and version into
 * the same two fields. Companion functions keep no state of their own beyond SharedPrefs and
 * AppState.uniqueIdentity, which getUniqueDeviceId keeps as an in-memory copy of the persisted id.
 * Most failures are caught, logged, and turned into "", 0, "-", false or an empty map.
 */
package device.info

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.telephony.TelephonyManager.NETWORK_TYPE_1xRTT
import android.telephony.TelephonyManager.NETWORK_TYPE_CDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_EDGE
import android.telephony.TelephonyManager.NETWORK_TYPE_EHRPD
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A
import android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B
import android.telephony.TelephonyManager.NETWORK_TYPE_GPRS
import android.telephony.TelephonyManager.NETWORK_TYPE_GSM
import android.telephony.TelephonyManager.NETWORK_TYPE_HSDPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPA
import android.telephony.TelephonyManager.NETWORK_TYPE_HSPAP
import android.telephony.TelephonyManager.NETWORK_TYPE_HSUPA
import android.telephony.TelephonyManager.NETWORK_TYPE_IDEN
import android.telephony.TelephonyManager.NETWORK_TYPE_IWLAN
import android.telephony.TelephonyManager.NETWORK_TYPE_LTE
import android.telephony.TelephonyManager.NETWORK_TYPE_NR
import android.telephony.TelephonyManager.NETWORK_TYPE_TD_SCDMA
import android.telephony.TelephonyManager.NETWORK_TYPE_UMTS
import android.util.Log

import androidx.core.content.ContextCompat

import app.store.SharedPrefs

import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger

import common.ResourceHelper

import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit

import platform.ContextHolder

import state.AppState

/**
 * Which constructor built an instance decides what tag and dateFormat mean: a log tag and a date
 * pattern, or a platform name and version.
 */
class DeviceInfo {
    /**
     * Set to 0 by the no-arg constructor and 1 by the ContextHolder constructor; only 3, which
     * only the three-argument constructor can set, changes toString.
     */
    val kind: Int
    /**
     * Used as the Log tag in getSessionId and validateApiKey; the ContextHolder constructor stores
     * "Unity", "Flutter" or null here instead.
     */
    var tag: String?
    var dateFormat: String?

    constructor() {
        // With this pattern getCurrentDateAndTime yields a 19-character string with whole-second
        // precision, and parseTimestamp reads that same shape back.
        this.kind = 0
        this.tag = DeviceInfo::class.simpleName
        this.dateFormat = "yyyy-MM-dd HH:mm:ss"
    }

    constructor(kind: Int, tag: String?, dateFormat: String?) {
        this.kind = kind
        this.tag = tag
        this.dateFormat = dateFormat
    }

    /**
     * Detection order is Unity first, then Flutter, then neither; whichever matches first fills
     * tag and dateFormat.
     */
    constructor(contextHolder: ContextHolder) {
        this.kind = 1
        // A non-zero id is treated as the resource being present; the resource name and type are
        // looked up in the host app's package.
        val unityVersion = ResourceHelper.getResourceId(
            contextHolder.context as Context, "com.google.firebase.crashlytics.unity_version", "string")
        val context = contextHolder.context as Context
        val message: String?
        if (unityVersion != 0) {
            this.tag = "Unity"
            // Here dateFormat holds a version string, not a date pattern, so it is the value
            // toString or the date methods would see on this instance.
            this.dateFormat = context.resources.getString(unityVersion)
            message = "Unity Editor version is: " + this.dateFormat
            if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                Log.v("FirebaseCrashlytics", message, null)
            }
        } else {
            // Flutter is detected by whether this asset can be opened; an IOException from open
            // means it is absent.
            if (context.assets != null) {
                // The asset is only opened to check that it exists
                var isFlutter = true
                try {
                    val file: InputStream? = context.assets.open("flutter_assets/NOTICES.Z")
                    file?.close()
                } catch (ignored: IOException) {
                    isFlutter = false
                }
                if (isFlutter) {
                    this.tag = "Flutter"
                    this.dateFormat = null
                    if (Log.isLoggable("FirebaseCrashlytics", Log.VERBOSE)) {
                        Log.v("FirebaseCrashlytics", "Development platform is: Flutter", null)
                    }
                    // Returning here keeps tag "Flutter" and skips the null assignments below.
                    return
                }
            }
            // Reached when no Unity resource exists and either assets are null or the Flutter
            // asset is missing.
            this.tag = null
            this.dateFormat = null
        }
    }

    /**
     * Returns epoch milliseconds, or 0 when timestamp is null (the !! throws), the pattern is null
     * or the text does not match; getTimeDifference treats that 0 as a parse failure.
     */
    fun parseTimestamp(timestamp: String?): Long {
        return try {
            val sdf = SimpleDateFormat(dateFormat, Locale.getDefault())
            val date = sdf.parse(timestamp!!)
            date?.time ?: 0L
        } catch (e: Exception) {
            EventManager().exceptionLog(e, "getHeaders");
            e.printStackTrace()
            0L // Return 0 if there's an error parsing
        }

    }

    /**
     * Formats the current moment in the default locale and time zone with this instance's
     * dateFormat; a null or invalid pattern throws inside the try and yields "".
     */
    fun getCurrentDateAndTime(): String {
        return try {
            val currentDate = Calendar.getInstance().time
            val dateFormat = SimpleDateFormat(this.dateFormat, Locale.getDefault())
            dateFormat.format(currentDate)
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "getCurrentDateAndTime")
            ("")
        }
    }


    /**
     * A null or blank stored id is replaced and saved under "session_id_calvomex", and the start time
     * is recorded. A failed write is logged but the new id is still returned.
     */
    fun getSessionId(): String {

        try {
            var sessionId: String? = SharedPrefs.getSessionId()

            // isBlank also rejects whitespace-only ids, so "  " is replaced like null.
            if (sessionId == null || sessionId.isEmpty() || sessionId.isBlank()) {
                sessionId = generateRandomUuid()

                try {
                    // If SharedPrefs.prefs is null, the ?. calls skip the write, and the id below
                    // is returned without being stored.
                    val editor = SharedPrefs.prefs?.edit()
                    editor?.putString("session_id_calvomex", sessionId)
                    editor?.apply()
                } catch (ex: Exception) {
                    ExceptionLogger.logException(ex, "saveSessionId")
                }

                //save session time for this specific id
                SharedPrefs.saveSessionTime(DeviceInfo().getCurrentDateAndTime())

                Log.v(tag, "session id new $sessionId")
            }

            // sessionId is non-null at this point, either read from prefs or just generated.
            return sessionId.toString()
        }catch (ex: Exception){
            ExceptionLogger.logException(ex, "getHeaders")
            return ""
        }
    }

    /**
     * Unit code 0 gives seconds, 1 minutes, 2 hours, and any other value falls back to the initial
     * minutes. Example: if the two timestamps are 90,000 ms apart, code 0 gives 90, 1 gives 1 and
     * 2 gives 0, because TimeUnit truncates. A lastActivityTime later than now gives a negative
     * result.
     */
    fun getTimeDifference(inMinuteOrSeconds : Int, lastActivityTime: String): Long {
        try {
            // The literal text "null" is treated like an empty value, as a stored string may hold
            // it.
            if (lastActivityTime.equals("null") || lastActivityTime.equals("")) {
                return 0 // Return 0 if lastActivityTime is "null" or empty
            }
            val startTime = parseTimestamp(lastActivityTime)
            // Now is formatted and parsed again, so both ends carry the same whole-second
            // precision under the default pattern.
            val endTime = parseTimestamp(getCurrentDateAndTime())

            try {
                // Calculate the difference in milliseconds
                var diffInMinutesOrSeconds = TimeUnit.MILLISECONDS.toMinutes(endTime - startTime)

                if (inMinuteOrSeconds == 0) {
                    diffInMinutesOrSeconds = TimeUnit.MILLISECONDS.toSeconds(endTime - startTime)
                }

                if (inMinuteOrSeconds == 1) {
                    diffInMinutesOrSeconds = TimeUnit.MILLISECONDS.toMinutes(endTime - startTime)
                }

                if (inMinuteOrSeconds == 2) {
                    diffInMinutesOrSeconds = TimeUnit.MILLISECONDS.toHours(endTime - startTime)
                }
                // If either startTime or endTime is 0, return 0
                return if (endTime == 0L || startTime == 0L) 0 else diffInMinutesOrSeconds

            } catch (e: Exception) {

                ExceptionLogger.logException(e, "calculateTimeDifference")
            }
            return 0
        } catch (e: Exception) {
            ExceptionLogger.logException(e, "getTimeDifference")
            return 0
        }
    }

    /**
     * Fails for a null or empty key, or when SharedPrefs.isApiKeyVerified() returns false; any
     * exception also yields false.
     */
    fun validateApiKey(apiKey: String?): Boolean {
        val TAG = tag
        try {
            if (apiKey.isNullOrEmpty()) {
                Log.d(TAG, "Provided API KEY $apiKey is empty or null. Please provide a valid API Key.")
                return false
            }
            if (SharedPrefs.isApiKeyVerified() == false || SharedPrefs.isApiKeyVerified() == false) {
                Log.d(TAG, "Provided API KEY is not verified. Please provide a valid API Key.")
                return false
            }
            return true
        }catch (ex:Exception){
            ExceptionLogger.logException(ex, "ValidateAPIKey")
            return false
        }
    }

    /**
     * Only kind 3 prints the tag and dateFormat; every other kind uses the default Object
     * representation.
     */
    override fun toString(): String {
        return when (this.kind) {
            3 -> "$tag, $dateFormat"
            else -> super.toString()
        }
    }

    companion object {

        /**
         * A missing stored key makes !! throw, so callers get an empty map with no Content-Type
         * header either. The log shows only asterisks matching the key's length.
         */
        @JvmStatic
        fun getHeaders(): Map<String, String> {

            return try {
                val apiKey = SharedPrefs.getApiKey()!!
                Log.d("API KEY = ", "*".repeat(apiKey.length))

                mapOf(
                    "Content-Type" to "application/json",
                    "authorization" to SharedPrefs.getApiKey()!!
                )
            } catch (ex: Exception) {
                EventManager().exceptionLog(ex, "getHeaders")
                mapOf(
                )
            }

        }

        //deviceInfo
        fun getClientAppVersion(context: Context?): String {
            // Builds "package versionName versionCode" joined by spaces; a null context yields
            // "null null null" through string concatenation. Only NameNotFoundException is caught.
            return try {
                val packageName = context?.packageName;
                val info =
                    context?.packageManager?.getPackageInfo(packageName ?: "", 0)
                packageName + " " + info?.versionName + " " + info?.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                EventManager().exceptionLog(e, "getClientAppVersion")
                e.printStackTrace()
                "";
            }
        }

        /**
         * The host app's versionName, which the install referrer's install version is compared
         * with; "" when it cannot be read.
         */
        @JvmStatic
        fun getAppVersion(context: Context?): String {
            return try {
                // A null context or a null versionName both end in "".
                context?.packageManager?.getPackageInfo(context.packageName, 0)?.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                ExceptionLogger.logException(e, "getAppVersion")
                ""
            }
        }

        /**
         * From Android Q on, ANDROID_ID is used. Below Q, the telephony device id is tried first,
         * with ANDROID_ID as the fallback when it is null. A null context makes the cast throw,
         * and any exception, including a SecurityException from deviceId, returns "" instead of
         * using the fallback.
         */
        @SuppressLint("HardwareIds")
        @JvmStatic
        fun getDeviceId(context: Context?): String {
            return try {
                val telephonyManager = context?.getSystemService(Context.TELEPHONY_SERVICE)  as TelephonyManager
                val deviceId: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Settings.Secure.getString(
                        context?.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                } else {
                    if (telephonyManager.deviceId != null) {
                        telephonyManager.deviceId
                    } else {
                        Settings.Secure.getString(
                            context!!.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                    }
                }
                deviceId
            } catch (ex: Exception) {
                ExceptionLogger.logException(ex, "getDeviceId")
                ""
            }
        }

        /**
         * Returns "-" when READ_PHONE_STATE is not granted, when there is no active network or
         * capabilities, or on error, and "?" for an unrecognised transport or radio type. Without
         * the permission even Wi-Fi reports "-".
         */
        fun getNetworkType(context: Context?): String {
            try {
                var res = "-"
                // A null context makes !! throw here, and the catch returns "-".
                if (ContextCompat.checkSelfPermission(
                        context!!,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    val cm =
                        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNW: Network? = cm.activeNetwork
                    if (activeNW == null) {
                        return res
                    }
                    val actNW: NetworkCapabilities? = cm.getNetworkCapabilities(activeNW)
                    if (actNW == null) {
                        return res
                    }


                    // Transports are tested in order Wi-Fi, Ethernet, cellular, so a network
                    // reporting several is labelled by the first match.
                    if (actNW.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        res = "WIFI"
                    } else if (actNW.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        res = "ETHERNET"
                    } else if (actNW.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        val tm =
                            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        res = when {
                            // dataNetworkType is only read from Android N on; older versions
                            // report "-" for cellular.
                            Build.VERSION.SDK_INT < Build.VERSION_CODES.N -> {
                                "-"
                            }
                            else -> {
                                when (tm.dataNetworkType) {
                                    NETWORK_TYPE_1xRTT, NETWORK_TYPE_CDMA, NETWORK_TYPE_EDGE, NETWORK_TYPE_GSM, NETWORK_TYPE_GPRS, NETWORK_TYPE_IDEN ->

                                        //for 2g
                                        "2G"

                                    NETWORK_TYPE_EVDO_0, NETWORK_TYPE_EVDO_A, NETWORK_TYPE_EVDO_B, NETWORK_TYPE_EHRPD, NETWORK_TYPE_HSDPA, NETWORK_TYPE_HSPA, NETWORK_TYPE_HSPAP, NETWORK_TYPE_HSUPA, NETWORK_TYPE_UMTS, NETWORK_TYPE_TD_SCDMA ->

                                        //for 3g
                                        "3G"

                                    NETWORK_TYPE_LTE, NETWORK_TYPE_IWLAN, 19 -> //for 4g
                                        "4G"

                                    NETWORK_TYPE_NR -> //for 5g
                                        "5G"

                                    else -> "?"
                                }
                            }
                        }
                    } else {
                        res = "?"
                    }
                }
                return res
            } catch (ex: Exception) {
                ExceptionLogger.logException(ex, "getHeaders")
                return "-"
            }
        }

        /**
         * Returns the install time in epoch milliseconds, or -1 when the package is not found;
         * both paths print to standard output.
         */
        fun getFirstInstallTime(context: Context): Long {
            return try {
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                print("${packageInfo.firstInstallTime} install Time")
                packageInfo.firstInstallTime
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                print("-1  install Time")
                -1L
            }
        }

        /**
         * The id comes from the first source that works: AppState in memory, then the stored key,
         * then getDeviceId, then a random UUID. Each newly saved value is read back from
         * SharedPrefs, so AppState holds what storage returns.
         */
        @JvmStatic
        fun getUniqueDeviceId(context: Context?): String {
            try {
                var uniqueId: String? = null

                if (AppState.uniqueIdentity.isEmpty() || AppState.uniqueIdentity.isBlank()) {

                    //check if key already exist then use that id and if not, generate a new one
                    if (SharedPrefs.isKeyContained("unique_device_identity_calvomex")) {
                        uniqueId = SharedPrefs.getGenericKeyDataString("unique_device_identity_calvomex")

                        // A stored but empty value is replaced by a new UUID, which is saved and
                        // read back.
                        if (uniqueId == null || uniqueId.isEmpty()) {
                            uniqueId = UUID.randomUUID().toString()
                            SharedPrefs.saveGenericString(
                                "unique_device_identity_calvomex", uniqueId
                            )
                            uniqueId = SharedPrefs.getGenericKeyDataString(
                                "unique_device_identity_calvomex"
                            )
                        }
                    } else {
                        //check if device id is available
                        val deviceId = getDeviceId(context)
                        // Saving the device id makes the same hardware id the identity on later
                        // runs, unless the stored key is removed.
                        if (deviceId.isNotEmpty() && !deviceId.isBlank()) {
                            //save deviceId as device identity
                            SharedPrefs.saveGenericString(
                                "unique_device_identity_calvomex",  deviceId
                            )
                            uniqueId = SharedPrefs.getGenericKeyDataString(
                                "unique_device_identity_calvomex"
                            )

                            if (uniqueId == null || uniqueId.isEmpty()) {
                                uniqueId = UUID.randomUUID().toString()
                                SharedPrefs.saveGenericString(
                                    "unique_device_identity_calvomex", uniqueId
                                )
                                uniqueId = SharedPrefs.getGenericKeyDataString(
                                    "unique_device_identity_calvomex"
                                )
                            }
                        }
                        else{
                            uniqueId = UUID.randomUUID().toString()
                            SharedPrefs.saveGenericString(
                                "unique_device_identity_calvomex",  uniqueId
                            )
                            uniqueId = SharedPrefs.getGenericKeyDataString(
                                "unique_device_identity_calvomex"
                            )
                        }
                    }

                    // If the read-back returned null, !! throws and the catch below assigns a
                    // random id.
                    AppState.uniqueIdentity = uniqueId!!
                } else {
                    // The id is already in memory but not stored, so it is persisted to keep later
                    // processes on the same value.
                    if (!SharedPrefs.isKeyContained("unique_device_identity_calvomex")) {
                        var uuid = AppState.uniqueIdentity
                        SharedPrefs.saveGenericString(
                            "unique_device_identity_calvomex", uuid
                        )
                    }
                }

                return AppState.uniqueIdentity

            } catch (ex: Exception) {
                ExceptionLogger.logException(ex, "getRandomUUID")
                // This fallback id is kept only in AppState and is not saved, so another process
                // may produce a different one.
                AppState.uniqueIdentity = UUID.randomUUID().toString()
                return AppState.uniqueIdentity
            }
        }

        /**
         * Counts as recent when the first install was at most 5 * 60 * 1000 = 300,000 ms ago; an
         * unknown install time or a null context gives false.
         */
        fun isRecentlyInstalled(context: Context?): Boolean {
            return try {
                val firstInstallTime = getFirstInstallTime(context!!)

                if (firstInstallTime == -1L) {
                    return false
                }

                return (System.currentTimeMillis() - firstInstallTime) <= 5 * 60 * 1000
            } catch (ex: Exception) {
                false
            }
        }


        /**
         * Returns the canonical 36-character string form, or "" if generation throws.
         */
        fun generateRandomUuid(): String {
            try {
                // Random (type 4) UUID from a cryptographically strong source
                val uuid = UUID.randomUUID()

                return uuid.toString()
            } catch (ex: Exception) {
                ExceptionLogger.logException(ex, "getUUID")
                return ""
            }
        }

    }
}
