/*
 * Handles the start-trip action for a normal assignment by first refreshing status data in the
 * background. Back on the UI thread, it allows the start only within 15 minutes of the planned
 * withdrawal time. It then compares the local model's tour status with the server's copy, taken
 * from the running trip when the names match, or otherwise fetched by tripId. Matching statuses
 * trigger requestTripAction(TRIP_TOUR_STARTED), while a mismatch shows an update alert and
 * replaces model with the server copy, which is then redisplayed.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.R
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.getRemainingTimeInMinutes

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun AssignmentDetailsNormalActivity.showTripStartButton(scope: CoroutineScope, onClick: View?) {
    if (isNetworkAvailable()) {
        showLoadingDialog()
        scope.doAsync {
            startUpData = CustomRetrofitCall.getStatusUpData(this@showTripStartButton)
            myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId

            uiThread {
                dismissLoadingDialog()

                // The !! requires plannedWithdrawalTime to be set on the model. A result of 15
                // allows the start, while 16 leads to the warning dialog showing the remaining
                // time.
                val plannedTripTimeInMin = getRemainingTimeInMinutes(model.plannedWithdrawalTime!!, Calendar.getInstance().time)
                if (plannedTripTimeInMin <= 15) {

                    // The start time is recorded before the status checks, so model already
                    // carries it when requestTripAction is called in the matching case.
                    model.actualWithdrawalTime = Calendar.getInstance().time

                    if (startUpData.runningTrip != null && startUpData.runningTrip?.name == model.name) {

                        if (model.tourStatus == startUpData.runningTrip?.tourStatus) {
                            // old trip no need to update
                            requestTripAction(TRIP_TOUR_STARTED)

                        } else {
                            // old trip need to update tour status
                            showAlartForTripUPdate(startUpData.runningTrip!!)
                            model = startUpData.runningTrip!!
                            displayDetails(model)
                        }

                    } else {
                        // Fetch the latest trip details before starting
                        showLoadingDialog()
                        // This second background fetch runs when there is no running trip or it
                        // belongs to another assignment, so the latest copy of this trip is loaded
                        // by tripId.
                        this@showTripStartButton.doAsync {
                            val tempTrip = CustomRetrofitCall.getAssignmentDetailsData(tripId, TRIP_TYPE_NORMAL)
                            uiThread {
                                dismissLoadingDialog()
                                if (model.tourStatus == tempTrip.tourStatus) {
                                    requestTripAction(TRIP_TOUR_STARTED)

                                } else {
                                    showAlartForTripUPdate(tempTrip)
                                    model = tempTrip
                                    displayDetails(model)
                                }
                            }
                        }
                    }

                } else {
                    showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.sorry_you_can_start_this_trip_after) + " " + getTimeStringFromMinutes(plannedTripTimeInMin))
                }


            }
        }
    }
}
