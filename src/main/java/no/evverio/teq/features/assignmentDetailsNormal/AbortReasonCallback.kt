/*
 * Handles the confirm press of the abort-reason dialog by checking the trip's status on the server
 * before sending an abort. With non-blank input and a network, it fetches status data on a
 * background thread, stores it on the activity and in myVehiclePrimaryKey, then continues on the
 * UI thread. If the running trip has this screen's name, that trip is compared; otherwise the trip
 * is reloaded by tripId. The abort is requested only when the server's tourStatus equals the
 * activity's model. If it differs, the user is alerted and the model is replaced and redrawn.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_ABORTED
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AbortReasonCallback(private val prompt: AbortTripPrompt) : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {

    override fun onPositiveButtonClicked(userInput: String) {
            // Input is trimmed, so whitespace alone counts as empty. Empty input or no network
            // ends the call without any message or request.
            if (userInput.trim().isNotEmpty() && prompt.activity.isNetworkAvailable()) {
                prompt.activity.showLoadingDialog()
                prompt.activity.doAsync {
                    // This runs off the main thread, and it must be assigned before the uiThread
                    // block reads startUpData.
                    prompt.activity.startUpData = CustomRetrofitCall.getStatusUpData(prompt.activity)
                    myVehiclePrimaryKey = prompt.activity.startUpData.vehiclePrimaryKeyId
                    uiThread {
                        prompt.activity.dismissLoadingDialog()
                        // A name match means this screen's trip is the one currently running, so
                        // the fresh status data can be used without a second request.
                        if (prompt.activity.startUpData.runningTrip != null &&
                                prompt.activity.startUpData.runningTrip?.name == prompt.activity.model.name) {
                            // Equal statuses mean the screen is not stale, so the abort goes ahead
                            // with the typed reason.
                            if (prompt.activity.model.tourStatus == prompt.activity.startUpData.runningTrip?.tourStatus) {
                                prompt.activity.requestTripAction(TRIP_TOUR_ABORTED, userInput)
                            } else {
                                prompt.activity.showAlartForTripUPdate(prompt.activity.startUpData.runningTrip!!)
                                // Replacing the model means a later abort attempt compares against
                                // the server's current status.
                                prompt.activity.model = prompt.activity.startUpData.runningTrip!!
                                prompt.activity.displayDetails(prompt.activity.model)
                            }
                        } else {
                            // Not the running trip: reload its details before acting
                            prompt.activity.showLoadingDialog()
                            prompt.activity.doAsync {
                                // A second background fetch, keyed by the activity's tripId as a
                                // normal trip, gets the latest state of a trip that is not
                                // running.
                                val trip = CustomRetrofitCall.getAssignmentDetailsData(prompt.activity.tripId, TRIP_TYPE_NORMAL)
                                uiThread {
                                    prompt.activity.dismissLoadingDialog()
                                    if (prompt.activity.model.tourStatus == trip.tourStatus) {
                                        prompt.activity.requestTripAction(TRIP_TOUR_ABORTED, userInput)
                                    } else {
                                        prompt.activity.showAlartForTripUPdate(trip)
                                        prompt.activity.model = trip
                                        prompt.activity.displayDetails(prompt.activity.model)
                                    }
                                }
                            }

                        }
                    }

                }
            }
    }
}
