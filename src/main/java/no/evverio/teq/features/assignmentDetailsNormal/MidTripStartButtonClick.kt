/*
 * Handles the mid-trip restart action for a normal assignment. When the network is up, it fetches
 * the server's status data off the main thread, then on the UI thread checks whether the trip
 * shown in model still agrees with the server. Agreement is judged only by tourStatus: it comes
 * from the running trip when its name equals model.name, and otherwise from a fresh details fetch
 * for tripId. On a match the restart time is stamped and TRIP_TOUR_MID_START is requested;
 * otherwise the server's trip replaces model and is redisplayed.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_MID_START
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal fun AssignmentDetailsNormalActivity.midTripStartButtonClick(scope: CoroutineScope, v: View?) {
    // Without a network nothing happens: no dialog, no message and no request.
    if (isNetworkAvailable()) {
        showLoadingDialog()

        scope.doAsync {
            // This call runs synchronously on the background thread, and the vehicle key is copied
            // into the top-level myVehiclePrimaryKey, which outlives this screen.
            startUpData = CustomRetrofitCall.getStatusUpData(this@midTripStartButtonClick)
            myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId

            uiThread {
                dismissLoadingDialog()
                // The time is captured once, before any second fetch, so every branch stamps when
                // the status reply arrived, not when the later details arrive.
                val restartTime = Calendar.getInstance().time

                // If A trip is running
                if (startUpData.runningTrip != null) {
                    // If Selected trip is matching with Running trip
                    if (startUpData.runningTrip?.name == model.name) {
                        // If selected trip status is matching with the status from stop_start_status
                        if (model.tourStatus == startUpData.runningTrip?.tourStatus) {
                            model.actual_restart_mid_trip_time = restartTime
                            requestTripAction(TRIP_TOUR_MID_START)
                        } else {
                            showAlartForTripUPdate(startUpData.runningTrip!!)
                            // Because model is replaced before the redisplay, a second tap
                            // compares against the server's status.
                            model = startUpData.runningTrip!!
                            displayDetails(model)
                        }
                    } else {
                        showLoadingDialog()
                        this@midTripStartButtonClick.doAsync {
                            // A trip with another name is running, so the selected trip's own
                            // status is fetched by tripId under a second loading dialog.
                            val tripDetails = CustomRetrofitCall.getAssignmentDetailsData(tripId, TRIP_TYPE_NORMAL)

                            uiThread {
                                dismissLoadingDialog()
                                if (model.tourStatus == tripDetails.tourStatus) {
                                    model.actual_restart_mid_trip_time = restartTime
                                    requestTripAction(TRIP_TOUR_MID_START)
                                } else {
                                    showAlartForTripUPdate(tripDetails)
                                    model = tripDetails
                                    displayDetails(model)
                                }
                            }
                        }
                    }
                } else {
                    // If trip is not running
                    // Getting TripDetails and checking the tour Status and
                    // status from stop_start_status should match if match continue if not say "Trip is updated"
                    showLoadingDialog()
                    this@midTripStartButtonClick.doAsync {
                        val tripDetails = CustomRetrofitCall.getAssignmentDetailsData(tripId, TRIP_TYPE_NORMAL)

                        uiThread {
                            dismissLoadingDialog()
                            if (model.tourStatus == tripDetails.tourStatus) {
                                model.actual_restart_mid_trip_time = restartTime
                                requestTripAction(TRIP_TOUR_MID_START)
                            } else {
                                showAlartForTripUPdate(tripDetails)
                                model = tripDetails
                                displayDetails(model)
                            }
                        }
                    }
                }
            }
        }
    }
}
