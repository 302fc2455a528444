/*
 * Records arrival at the destination, with the same server check used before any trip action. The
 * handler fetches status data in the background, then, on the UI thread, compares the server's
 * running trip with activity.model by name and tourStatus. A full match stamps
 * actualEndArrivalTime and requests the destination action. Otherwise, the assignment is either
 * reloaded by tripId or replaced by the server's running trip and redisplayed with an alert.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Calendar

class ReachedDestinationButtonHandler(private val activity: AssignmentDetailsNormalActivity) {
    fun onClick(scope: CoroutineScope, view: View?) {
        // If there is no network, the method returns before showing the loading dialog, so no
        // request is sent.
        if (!activity.isNetworkAvailable()) {
            return
        }
        activity.showLoadingDialog()
        scope.doAsync {
            activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
            // This overwrites the shared vehicle key on every click, before any branch is chosen.
            myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId

            uiThread {
                activity.dismissLoadingDialog()
                // This time is captured before the possible reload, so a delayed second fetch does
                // not shift the stamped end time.
                val time = Calendar.getInstance().time

                // For example, if the same trip name appears with a different tourStatus, this
                // check fails and the else-if also fails, so control goes to the final else.
                if ((activity.startUpData.runningTrip != null) && (activity.startUpData.runningTrip!!.name == activity.model.name) && (activity.model.tourStatus == activity.startUpData.runningTrip!!.tourStatus)) {

                    activity.model.actualEndArrivalTime = time
                    activity.requestTripAction(TRIP_TOUR_REACHED_AT_DESTINATION)

                } else if ((activity.startUpData.runningTrip == null) || (activity.startUpData.runningTrip!!.name != activity.model.name)) {

                    // No matching running trip: reload this assignment before deciding
                    activity.showLoadingDialog()
                    activity.doAsync {
                        val latestData = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)

                        uiThread {
                            activity.dismissLoadingDialog()
                            // The reload uses TRIP_TYPE_NORMAL and compares only tourStatus; the
                            // name is assumed to match because the lookup is by tripId.
                            if (activity.model.tourStatus == latestData.tourStatus) {
                                activity.model.actualEndArrivalTime = time
                                activity.requestTripAction(TRIP_TOUR_REACHED_AT_DESTINATION)
                            } else {
                                activity.showAlartForTripUPdate(latestData)
                                activity.model = latestData
                                activity.displayDetails(activity.model)
                            }
                        }
                    }

                } else {
                    // The server's running trip becomes the model, so the next click compares
                    // against that updated status.
                    activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                    activity.model = activity.startUpData.runningTrip!!
                    activity.displayDetails(activity.model)
                }
            }
        }
    }
}
