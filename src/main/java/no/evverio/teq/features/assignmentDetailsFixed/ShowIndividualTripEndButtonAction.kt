/*
 * Runs the end-of-trip step for the next individual trip of a fixed assignment, but only after
 * rechecking the server state. It fetches start-up status off the main thread and stores the
 * vehicle key globally. Then, on the UI thread, it compares the activity's model with the server's
 * running trip. If no running trip has this model's name, it fetches the assignment details and
 * makes the same comparison against them. Matching state sends the end requests, while differing
 * state alerts the user and replaces the activity's model with the server copy.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TYPE_FIXED

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Keeps no state of its own; it reads and writes the activity's startUpData, model and positions.
 */
internal class ShowIndividualTripEndButtonAction(private val activity: FixedAssignmentDetailsActivity) {

    operator fun invoke(scope: CoroutineScope, view: View) {
        // Without a network the tap does nothing, and no dialog or message is shown.
        if (!activity.isNetworkAvailable()) return
        activity.showLoadingDialog()
        scope.doAsync {
            activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
            // Overwrites the global vehicle key on every tap, before the UI-thread branch runs.
            myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
            uiThread {
                activity.dismissLoadingDialog()
                // Matches by name only, so a null runningTrip or a different trip falls through to
                // the reload branch.
                if (activity.startUpData.runningTrip != null && activity.startUpData.runningTrip?.name == activity.model.name) {
                    // Acts only if the local copy still matches the server: same tour status and
                    // same status for the next individual trip. Both lists are indexed at
                    // nextIndividualTripPosition.
                    if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus && activity.model.detailsList[activity.nextIndividualTripPosition].trip_status == activity.startUpData.runningTrip!!.detailsList[activity.nextIndividualTripPosition].trip_status) {
                        if (activity.model.detailsList[activity.nextIndividualTripPosition].endAudioExists) {
                            // Requests the end audio for the next individual trip with 2 as the
                            // second argument, before any trip request is sent.
                            activity.presenter.requestForAudio(activity.model.detailsList[activity.nextIndividualTripPosition].id, 2)
                        }
                        val runningTripPosition = activity.model.runningTripPosition
                        // Example: with four details and runningTripPosition 3, the destination
                        // request is sent and then detailsList[3] is closed. With -1, neither
                        // request is sent.
                        if (runningTripPosition == (activity.model.detailsList.size - 1)) {
                            activity.presenter.fixedTripAsyncOperation(activity.model.id, activity.model.tripType.toLowerCase(), "reachedatdestination", activity.getDeviceUUID())
                        }
                        if (runningTripPosition >= 0)
                            activity.requestTripAction(activity.model.detailsList[runningTripPosition].id, "trip-closed")
                    } else {
                        activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                        // The server copy replaces the local model, so the next tap compares
                        // against fresh data.
                        activity.model = activity.startUpData.runningTrip!!
                        activity.displayDetails(activity.model)
                    }
                } else {
                    // No matching running trip in the start-up data: reload this assignment's details
                    activity.showLoadingDialog()
                    scope.doAsync {
                        // Looks the trip up by the activity's tripId and TRIP_TYPE_FIXED instead
                        // of by start-up data.
                        val assignmentDetailsModel = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED)
                        uiThread {
                            activity.dismissLoadingDialog()
                            // Uses the same comparison and steps as the start-up branch, but
                            // against the fetched details.
                            if (activity.model.tourStatus == assignmentDetailsModel.tourStatus && activity.model.detailsList[activity.nextIndividualTripPosition].trip_status == assignmentDetailsModel.detailsList[activity.nextIndividualTripPosition].trip_status) {
                                if (activity.model.detailsList[activity.nextIndividualTripPosition].endAudioExists) {
                                    activity.presenter.requestForAudio(activity.model.detailsList[activity.nextIndividualTripPosition].id, 2)
                                }
                                val runningTripPosition = activity.model.runningTripPosition
                                if (runningTripPosition == (activity.model.detailsList.size - 1)) {
                                    activity.presenter.fixedTripAsyncOperation(activity.model.id, activity.model.tripType.toLowerCase(), "reachedatdestination", activity.getDeviceUUID())
                                }
                                if (runningTripPosition >= 0)
                                    activity.requestTripAction(activity.model.detailsList[runningTripPosition].id, "trip-closed")
                            } else {
                                activity.showAlartForTripUPdate(assignmentDetailsModel)
                                activity.model = assignmentDetailsModel
                                activity.displayDetails(activity.model)
                            }
                        }
                    }
                }
            }
        }
    }
}
