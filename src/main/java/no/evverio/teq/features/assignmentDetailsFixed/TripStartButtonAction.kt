/*
 * Handles the trip start button. After a network check, it reloads status data in the background,
 * then on the UI thread allows a start only within 15 minutes of the planned withdrawal time. When
 * the running trip is this assignment, its status is compared directly; otherwise the assignment
 * is fetched again. A matching tour status starts the trip, while a mismatch alerts the user and
 * shows the server's version.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.R
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.getRemainingTimeInMinutes
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TripStartButtonAction (val activity: FixedAssignmentDetailsActivity) {
    
    fun run(scope: CoroutineScope, view: View?) {
        if (!activity.isNetworkAvailable()) {
            return
        }

        activity.showLoadingDialog()
        // A null status result returns from this block, so none of the UI-thread checks run.
        scope.doAsync {
            //fetch status data
            activity.startUpData = fetchOrFail(activity) { CustomRetrofitCall.getStatusUpData(activity) } ?: return@doAsync
            //save vehiclePrimaryKeyId
            myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId

            uiThread {
                activity.dismissLoadingDialog()
                //only allow trip to start if time is within 15 minutes
                val timeTillStart = getRemainingTimeInMinutes(activity.model.plannedWithdrawalTime!!, Calendar.getInstance().time)
                // Any value of 15 or less passes, including negative values once the planned time
                // is past. For example, 10 starts the trip, while 30 shows the warning with 30
                // formatted as a time string.
                if (timeTillStart <= 15) {
                    activity.model.actualWithdrawalTime = Calendar.getInstance().time //set actual with drawel time

                    // The running trip counts as this assignment only when its name equals the
                    // model's name.
                    if (activity.startUpData.runningTrip != null && activity.startUpData.runningTrip?.name == activity.model.name) {
                        if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {
                            activity.startTrip()
                        } else {
                            // On a status mismatch, the running trip replaces the local model
                            // before it is redisplayed, so a later press compares against the
                            // newer status.
                            activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                            activity.model = activity.startUpData.runningTrip!!
                            activity.displayDetails(activity.model)
                        }
                    } else {
                        // Otherwise, the assignment is re-fetched by trip id as a fixed trip, so
                        // its current status can be checked.
                        activity.showLoadingDialog()
                        scope.doAsync {
                            val serverModel = fetchOrFail(activity) { CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync
                            uiThread {
                                activity.dismissLoadingDialog()
                                if (activity.model.tourStatus == serverModel.tourStatus) {
                                    activity.startTrip()
                                } else {
                                    activity.showAlartForTripUPdate(serverModel)
                                    activity.model = serverModel
                                    activity.displayDetails(activity.model)
                                }
                            }
                        }
                    }
                }
                else {
                    activity.showWarningDialog(
                        activity.getResourceText(R.string.warning),
                        "${activity.getResourceText(R.string.sorry_you_can_start_this_trip_after)} ${activity.getTimeStringFromMinutes(timeTillStart)}"
                    )
                }
            }
        }
    }

}
