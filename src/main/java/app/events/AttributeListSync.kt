/*
 * Stores each attribute from the server response that the local attribute table does not yet hold,
 * logs the totals and then runs the manager's post-success step. Any exception, including one from
 * a null response or null data, goes to the manager's exception log under getListOfAttribute.
 */
package app.events

import android.util.Log
import app.entities.AttributeRecord
import state.AppState
import com.calvomex.insights.classes.EventManager
import com.calvomex.insights.networkservices.responses.AttributeListResponse
import kotlinx.coroutines.Dispatchers
import app.store.InsertAttributeTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

internal suspend fun syncAttributeList(response: AttributeListResponse?, manager: EventManager) = try {
    with(manager) {
        for ((_, attribute) in response?.data!!) {
            val attributeData = AttributeRecord(attribute.id, attribute.name, attribute.should_set_identity)
            val record = EventManager.database.attributeDao.getAttributeById(attribute.id)
            // Insert only when no row has this id, so repeating the sync adds no duplicate
            // attributes.
            if (record.isEmpty()) {
                withContext(Dispatchers.IO, InsertAttributeTask(attributeData, null) as suspend CoroutineScope.() -> Unit)
            }
        }
        Log.d(logTag, "Total attributes are ${EventManager.database.attributeDao.getAllAttributes().size}")
        Log.d(logTag, "App launched = ${AppState.appLaunched}")
        callAfterAPISuccess()
    }
} catch (ex: Exception) {
    manager.exceptionLog(ex, "getListOfAttribute")
}
