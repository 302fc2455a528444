/*
 * Runs in the background for StartNewTripAction. It loads status data into the activity's
 * startUpData and stores its vehicle key in the shared myVehiclePrimaryKey. It then continues on
 * the UI thread with LocationRequestAction.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StartNewTripFetch(val action: StartNewTripAction) : (AnkoAsyncContext<CoroutineScope>) -> Unit {

    val outer: StartNewTripAction get() = action

    /**
     * doAsync calls this off the UI thread. A null fetch result returns early, which skips both
     * the key update and the UI-thread step.
     */
    override fun invoke(context: AnkoAsyncContext<CoroutineScope>) {

        //fetch status data
        action.activity.startUpData = context.fetchOrFail(action.activity) { CustomRetrofitCall.getStatusUpData(action.activity) } ?: return
        //save vehiclePrimaryKeyId
        myVehiclePrimaryKey = action.activity.startUpData.vehiclePrimaryKeyId


        context.uiThread(LocationRequestAction(this, context))
    }

}
