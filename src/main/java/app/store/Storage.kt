package app.store

import android.content.Context
import device.info.DeviceInfo

/**
 * Records in the preferences when the event catalogue was last downloaded.
 */
class Storage(private val context: Context?) {
    fun saveEventAPIResponse() {
        if (context != null) SharedPrefs.init(context)
        SharedPrefs.saveGenericString("event_api_response_time_calvomex", DeviceInfo().getCurrentDateAndTime())
    }
}
