/*
 * Runs off the UI thread: fetches status data into the activity's startUpData, copies its vehicle
 * key into myVehiclePrimaryKey, then runs ReachedAtGarageUiTask on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ReachedAtGarageAsyncTask(val outer: ReachedAtGarageHandler) : (AnkoAsyncContext<CoroutineScope>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<CoroutineScope>) {
        outer.outer.run {
            // A null result returns early, skipping the key update and the UI step.
            startUpData = context.fetchOrFail(this) { CustomRetrofitCall.getStatusUpData(this) } ?: return
            myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId
            context.uiThread { ReachedAtGarageUiTask(this@ReachedAtGarageAsyncTask, context).invoke(it) }
        }
    }
}
