/*
 * Records arrival at the customer, but only after checking that the server still agrees with the
 * trip on screen. The status data is fetched off the main thread and stored on the activity and in
 * the shared myVehiclePrimaryKey. On the UI thread, activity.model is then compared with the
 * server's running trip. A full match sends the arrival action, and a missing or differently named
 * trip causes this assignment to be reloaded first. A same-named trip with another status replaces
 * the model.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_ARRIVED_TO_CUSTOMER
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Calendar

class ReachedCustomerButtonHandler(private val activity: AssignmentDetailsNormalActivity) {
    fun onClick(scope: CoroutineScope, view: View) {
        // Without a network the click is ignored silently, before any loading dialog appears.
        if (!activity.isNetworkAvailable()) {
            return
        }
        activity.showLoadingDialog()

        scope.doAsync {
            activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
            myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId

            uiThread {
                activity.dismissLoadingDialog()
                // This time is taken once, here, so the arrival time stamped in the reload branch
                // is from before that second fetch.
                val actualTime = Calendar.getInstance().time

                // Both name and tourStatus must match; a trip whose name matches but whose status
                // differs falls through to the final branch.
                if ((activity.startUpData.runningTrip != null) && (activity.startUpData.runningTrip!!.name == activity.model.name) && (activity.model.tourStatus == activity.startUpData.runningTrip!!.tourStatus)) {

                    activity.model.actualStartArrivalTime = actualTime
                    activity.requestTripAction(TRIP_TOUR_ARRIVED_TO_CUSTOMER)

                } else if ((activity.startUpData.runningTrip == null) || (activity.startUpData.runningTrip!!.name != activity.model.name)) {

                    activity.showLoadingDialog()
                    activity.doAsync {
                        val latestData = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)

                        uiThread {
                            activity.dismissLoadingDialog()
                            // Equal status means the local model is still current, so the arrival
                            // can be sent; otherwise the newer server copy wins.
                            if (activity.model.tourStatus == latestData.tourStatus) {
                                // Request trip action
                                activity.model.actualStartArrivalTime = actualTime
                                activity.requestTripAction(TRIP_TOUR_ARRIVED_TO_CUSTOMER)
                            } else {
                                activity.showAlartForTripUPdate(latestData)
                                activity.model = latestData
                                activity.displayDetails(activity.model)
                            }
                        }
                    }

                } else {
                    // This branch is reached only when the running trip has this name but a
                    // different tourStatus.
                    activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                    activity.model = activity.startUpData.runningTrip!!
                    activity.displayDetails(activity.model)
                }
            }
        }
    }
}
