/*
 * Handles the accept and reject actions so that a request is sent only while the trip's locally
 * known tour status still matches the server. Accept checks the network, then loads start-up data
 * in the background, stores the vehicle key, and compares statuses on the UI thread. Reject
 * fetches fresh assignment details first. On a status mismatch the user is alerted and the screen
 * is redrawn with the server's data instead of sending the request. Each background call runs
 * between showing and dismissing the loading dialog, with the dismiss always done on the UI
 * thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun AssignmentDetailsNormalActivity.tripAcceptButtonClick(scope: CoroutineScope, view: View) {

    // Without a network nothing happens, and no dialog is shown.
    if (!isNetworkAvailable()) {
        return
    }
    showLoadingDialog()

    scope.doAsync {
        startUpData = CustomRetrofitCall.getStatusUpData(this@tripAcceptButtonClick)
        // The vehicle key is written to the shared myVehiclePrimaryKey on the background thread,
        // before any UI work.
        myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId
        uiThread {
            dismissLoadingDialog()

            // No running trip, or a running trip with another name, means start-up data says
            // nothing about this trip, so its details are fetched by tripId to get the current
            // status.
            if (startUpData.runningTrip == null || startUpData.runningTrip?.name != model.name) {
                showLoadingDialog()//calling api to get details about trip

                this@tripAcceptButtonClick.doAsync {
                    val viaPointsModel = CustomRetrofitCall.getAssignmentDetailsData(tripId,TRIP_TYPE_NORMAL)
                    uiThread {
                        dismissLoadingDialog()
                        if (model.tourStatus != viaPointsModel.tourStatus) {
                            // the trip changed on the server, show the fresh details instead of accepting
                            showAlartForTripUPdate(viaPointsModel)
                            model = viaPointsModel
                            displayDetails(model)
                        } else {
                            presenter.requestForTripAccept(model.id,"normal")
                        }
                    }
                }

            } else {
                // The running trip is this trip by name, so its status from the start-up data is
                // compared directly, with no second call.
                if (model.tourStatus != startUpData.runningTrip?.tourStatus) {
                    // the running trip has another status, show its details instead of accepting
                    showAlartForTripUPdate(startUpData.runningTrip!!)
                    model = startUpData.runningTrip!!
                    displayDetails(model)
                } else {
                    presenter.requestForTripAccept(model.id,"normal")
                }
            }
        }
    }




}

/**
 * Generic in T so it can be started from any Anko async context. It dismisses the loading dialog
 * without showing one itself.
 */
fun <T> AssignmentDetailsNormalActivity.rejectTripAfterDetailsCheck(context: AnkoAsyncContext<T>, userInput: String) {

    context.doAsync {
        val assignmentDetails = CustomRetrofitCall.getAssignmentDetailsData(tripId,TRIP_TYPE_NORMAL)
        uiThread {
            dismissLoadingDialog()
            if (model.tourStatus == assignmentDetails.tourStatus) {
                presenter.requestForTripReject(model.id,"normal", userInput)
            } else {
                // the trip changed on the server, show the fresh details instead of rejecting
                showAlartForTripUPdate(assignmentDetails)
                model = assignmentDetails
                displayDetails(model)
            }
        }
    }
}
