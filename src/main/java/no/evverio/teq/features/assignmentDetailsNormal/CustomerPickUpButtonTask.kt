/*
 * Final background check for a customer pick-up, reached when the start-up data holds no running
 * trip with the shown trip's name. It reloads the assignment by tripId, then compares its tour
 * status with the shown model on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import java.util.Date
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.utils.TRIP_TOUR_PICKED_UP_CUSTOMER
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class CustomerPickUpButtonTask(private val parent:CustomerPickUpButtonUi,private  val actualTime:Date )  : (AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) -> Unit {
    override fun invoke(ASync:AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>){
        val updatedData = CustomRetrofitCall.getAssignmentDetailsData(
                parent.parent.parent.activity.tripId,
                TRIP_TYPE_NORMAL
        )
        ASync.uiThread {
            parent.parent.parent.activity.dismissLoadingDialog()
            // A matching status means the screen is current, so the pick-up time is stored and the
            // action is sent. A different status means the trip changed elsewhere, so the user is
            // alerted and the fresh data replaces the model.
            if (parent.parent.parent.activity.model.tourStatus == updatedData.tourStatus) {
                parent.parent.parent.activity.model.actualStartDepartureTime =actualTime
                parent.parent.parent.activity.requestTripAction(TRIP_TOUR_PICKED_UP_CUSTOMER)
            } else {
                parent.parent.parent.activity.showAlartForTripUPdate(updatedData)
                parent.parent.parent.activity.model = updatedData
                parent.parent.parent.activity.displayDetails(parent.parent.parent.activity.model)
            }
        }
    }
}
