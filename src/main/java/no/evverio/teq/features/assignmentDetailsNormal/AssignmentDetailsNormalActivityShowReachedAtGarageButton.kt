/*
 * Handles the reached-at-garage click by refreshing startup status in the background, then
 * checking on the UI thread that the local trip model still matches the server before requesting
 * the reached-at-garage action. If the running trip has this trip's name, its status is compared
 * directly; otherwise the trip's details are fetched by id in a second background call. A status
 * mismatch shows an update alert and replaces the model with the server copy instead of sending
 * the action.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal fun AssignmentDetailsNormalActivity.showReachedAtGarageButtonClick(scope: CoroutineScope, it: View?) {
    if (!isNetworkAvailable()) {
        return
    }
    showLoadingDialog()
    scope.doAsync {

        startUpData = CustomRetrofitCall.getStatusUpData(this@showReachedAtGarageButtonClick)

        myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId

        uiThread {
            dismissLoadingDialog()
            // Taken once, before any second fetch, so the recorded delivery time is when the
            // status arrived, not when the details arrive.
            val actualTime = Calendar.getInstance().time

            // Matching by name only; a different or absent running trip falls through to fetching
            // this trip by id.
            if (startUpData.runningTrip != null && startUpData.runningTrip?.name == model.name) {
                if (model.tourStatus == startUpData.runningTrip?.tourStatus) {
                    model.actualDeliverTime = actualTime
                    requestTripAction(TRIP_TOUR_REACHED_AT_GARAGE)
                } else {

                    showAlartForTripUPdate(startUpData.runningTrip!!)
                    model = startUpData.runningTrip!!
                    displayDetails(model)
                }
            } else {
                showLoadingDialog()
                this@showReachedAtGarageButtonClick.doAsync {
                    val tripData = CustomRetrofitCall.getAssignmentDetailsData(tripId, TRIP_TYPE_NORMAL)
                    uiThread {
                        dismissLoadingDialog()
                        if (model.tourStatus == tripData.tourStatus) {
                            model.actualDeliverTime = actualTime
                            requestTripAction(TRIP_TOUR_REACHED_AT_GARAGE)
                        } else {
                            showAlartForTripUPdate(tripData)
                            model = tripData
                            displayDetails(model)
                        }
                    }
                }

            }
        }
    }
}
