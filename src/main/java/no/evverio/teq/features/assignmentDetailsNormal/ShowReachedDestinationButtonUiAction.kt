/*
 * Background step of the reached-destination check, written as a function object over the nested
 * Anko async context: it fetches the normal trip's details by id, then compares tour status on the
 * UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

private class ShowReachedDestinationButtonUiAction(private val activity: AssignmentDetailsNormalActivity,
                                                   private val actualTime: Date
) : (AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) -> Unit {
    override fun invoke(bindAsync: AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) {
        val tripData = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId,
                TRIP_TYPE_NORMAL)
        bindAsync.uiThread {
            activity.dismissLoadingDialog()
            // Equal status means the local model is current, so the arrival time given at
            // construction is recorded and the action requested; otherwise the server copy
            // replaces the model.
            if (activity.model.tourStatus == tripData.tourStatus) {
                activity.model.actualEndArrivalTime = actualTime
                activity.requestTripAction(TRIP_TOUR_REACHED_AT_DESTINATION)
            } else {
                activity.showAlartForTripUPdate(tripData)
                activity.model = tripData
                activity.displayDetails(activity.model)
            }
        }
    }
}
