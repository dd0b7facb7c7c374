/*
 * Records an attribute value only when it changes. It finds the attribute by name in the local
 * database and keeps the last value for each attribute in SharedPrefs. A value is posted to the
 * API with PostAttributeCallback unless it matches the stored one and that value's status flag is
 * true. For deep-link attributes, it first logs in with the value as the identity.
 */
package app.events

import android.util.Log
import com.calvomex.insights.classes.AttributeManager
import com.calvomex.insights.classes.PostAttributeCallback
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.classes.ExceptionLogger
import com.calvomex.insights.classes.CalvomexContext
import com.calvomex.insights.localrespository.AppDatabase
import com.calvomex.insights.networkservices.API.APICalls
import com.calvomex.insights.networkservices.requests.AttributeRequest
import app.store.SharedPrefs
import device.info.DeviceInfo
import kotlinx.coroutines.delay
import app.entities.AttributeRecord
import model.Attribute

suspend fun attributeRecordTask(manager: AttributeManager, attribute: Attribute, apiCalls: APICalls) {
    val value = attribute.value
    try {

            val records: List<AttributeRecord> = AppDatabase.provider.getInstance(manager.context)
                .attributeDao
                .getRecordsByName(attribute.name)

            // Only the first matching record is used below; an unknown name ends the call with
            // nothing stored or sent.
            if (records.isEmpty()) {
                // No matching attribute name found in the database
                return
            }

        if(records.get(0).deepLink){
            if (SharedPrefs.getUniqueIdentity() != value ){
                EventManager().login(value, CalvomexContext.INSTANCE.getContext())
                // Waits 3 seconds after the login before the attribute is stored and posted.
                delay(3000)
            }
        }

            val attributeId = records[0].attributeId


            // Both keys are derived from the id: for attributeId 7 they are "7", which holds the
            // last value, and "7status", which holds a boolean.
            if (SharedPrefs.isKeyContained(attributeId.toString()) &&
                SharedPrefs.isKeyContained("${attributeId}status")
            ) {

                // Skip when the same value was already stored and its status is set
                if (SharedPrefs.getGenericKeyDataString(attributeId.toString()) == value &&
                    SharedPrefs.getGenericKeyData("${attributeId}status")
                ) {
                    Log.d(manager.logTag, "The value of the attribute already captured")
                    return
                }
            }

            SharedPrefs.saveGenericString(attributeId.toString(), value)
            // The status is reset to false for each new value, so a repeat of that value is
            // skipped only after something sets "<id>status" to true.
            SharedPrefs.saveGenericBoolean("${attributeId}status", false)



            val attributeRequest =
                AttributeRequest(SharedPrefs.getCustomerId().toString(), attributeId, value, emptyList())

            apiCalls.postAttribute(
                DeviceInfo.getHeaders(),
                attributeRequest,
                PostAttributeCallback(manager, attributeRequest)
            )


    } catch (e: Exception) {
        ExceptionLogger.logException(e, "Attribute Record failed - 1")
    }
}
