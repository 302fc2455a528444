/*
 * Runs on the UI thread once the start-up data is refreshed, and decides how a customer pick-up
 * press proceeds. If the running trip has the same name as the shown trip, it either stores the
 * start time and sends the pick-up action, or, when the tour statuses differ, alerts and displays
 * the newer trip. Otherwise it reopens the loading dialog and hands off to
 * CustomerPickUpButtonTask with the press time.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.utils.TRIP_TOUR_PICKED_UP_CUSTOMER
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync

class CustomerPickUpButtonUi(val parent:CustomerPickUpButtonAsync,private val ULTasync:AnkoAsyncContext<CoroutineScope>) :(CoroutineScope) -> Unit {
    override fun invoke(ULTUI:CoroutineScope){
        parent.parent.activity.dismissLoadingDialog()
        // Taken after the refresh returns and passed to the task in the other branch, so both
        // paths record the same moment.
        val pickedUpCustomerTime = Calendar.getInstance().time
        val checkData = parent.parent.activity.startUpData
        if (checkData.runningTrip != null && checkData.runningTrip?.name == parent.parent.activity.model.name) {
            if (parent.parent.activity.model.tourStatus == checkData.runningTrip?.tourStatus) {
                parent.parent.activity.model.actualStartDepartureTime = pickedUpCustomerTime
                parent.parent.activity.requestTripAction(TRIP_TOUR_PICKED_UP_CUSTOMER)
            } else {
                // The running trip has moved on; show its current state instead
                parent.parent.activity.showAlartForTripUPdate(parent.parent.activity.startUpData.runningTrip!!)
                parent.parent.activity.model = parent.parent.activity.startUpData.runningTrip!!
                parent.parent.activity.displayDetails(parent.parent.activity.model)
            }
        } else {
            parent.parent.activity.showLoadingDialog()
            ULTasync.doAsync(task = CustomerPickUpButtonTask(this, pickedUpCustomerTime))
        }
    }
}
