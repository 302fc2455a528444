package no.evverio.teq.features.assignmentDetailsFixed

import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.R
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StartNewTripFetch(val action: StartNewTripAction) : (AnkoAsyncContext<CoroutineScope>) -> Unit {

    val outer: StartNewTripAction get() = action

    /**
     * Runs off the UI thread because the status call blocks. The UI update is queued only after
     * startUpData and the vehicle key are saved.
     */
    override fun invoke(context: AnkoAsyncContext<CoroutineScope>) {

        //fetch status data
        try {
            action.activity.startUpData = CustomRetrofitCall.getStatusUpData(action.activity)
        } catch (e: Exception) {
            Logger.e(e, "status fetch failed")
            context.uiThread {
                action.activity.dismissLoadingDialog()
                action.activity.showToast(action.activity.getResourceText(R.string.failed))
            }
            return
        }
        //save vehiclePrimaryKeyId
        myVehiclePrimaryKey = action.activity.startUpData.vehiclePrimaryKeyId


        context.uiThread(LocationRequestAction(this, context))
    }

}
