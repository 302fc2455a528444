/*
 * Shows a remark dialog and turns a confirmed, non-empty remark into a trip rejection, but only
 * after checking the server state on a background thread. The status data is fetched first, stored
 * on the activity, and its vehicle key is copied to myVehiclePrimaryKey. If the running trip has
 * the activity model's name, its tourStatus is compared. Otherwise the trip is reloaded by tripId.
 * Equal statuses send the reject through activity.presenter. A different status alerts the user
 * and replaces and redraws the model instead, so no rejection is sent.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Holds only the activity. Every step reads and writes the activity's startUpData, model and
 * loading dialog.
 */
class RejectReasonPrompt(private val activity: AssignmentDetailsNormalActivity) {
    /**
     * Being an operator invoke, an instance can be called like a function with a View, such as a
     * click handler. The view is not used. The dialog is shown under the tag "reject-reason".
     */
    operator fun invoke(view: View) = Old_ConfirmDialog.Builder()
            .setTitle(activity.getResourceText(R.string.remark))
            .setMessage(activity.getResourceText(R.string.please_enter_details))
            .setEnableUserInput(true)
            .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                override fun onPositiveButtonClicked(userInput: String) {
                    // Only an empty string is refused here, with a toast. Input is not trimmed, so
                    // a remark of spaces goes on to the network checks.
                    if (userInput.isEmpty()) {
                        activity.showToast(activity.getResourceText(R.string.please_enter_details))
                    } else {
                        // Without a network, nothing is sent and no message is shown.
                        if (activity.isNetworkAvailable()) {
                            activity.showLoadingDialog()
                            activity.doAsync {
                                activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
                                myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
                                // UI work such as dismissing the loader and redrawing must run on
                                // the main thread, after startUpData has been set in the
                                // background block.
                                uiThread {
                                    activity.dismissLoadingDialog()
                                    if (activity.startUpData.runningTrip != null &&
                                            activity.startUpData.runningTrip?.name == activity.model.name) {
                                        if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {
                                            // The reject is keyed by the model's id, with the trip
                                            // type passed as the literal "normal" and the remark
                                            // as the reason.
                                            activity.presenter.requestForTripReject(activity.model.id,
                                                    "normal", userInput)
                                        } else {
                                            // A status mismatch means the shown trip is stale. The
                                            // user sees the server's version, and no rejection is
                                            // sent until they try again.
                                            activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                                            activity.model = activity.startUpData.runningTrip!!
                                            activity.displayDetails(activity.model)
                                        }
                                    } else {
                                        // Not the running trip: reload its details before acting
                                        activity.showLoadingDialog()
                                        activity.doAsync {
                                            // The trip is fetched again by the activity's tripId,
                                            // because the status data only carried a running trip
                                            // with a different name, or none.
                                            val trip = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)
                                            uiThread {
                                                activity.dismissLoadingDialog()
                                                // The same staleness rule applies to the reloaded
                                                // trip. Only a matching tourStatus lets the
                                                // rejection go through.
                                                if (activity.model.tourStatus == trip.tourStatus) {
                                                    activity.presenter.requestForTripReject(activity.model.id,
                                                            "normal", userInput)
                                                } else {
                                                    activity.showAlartForTripUPdate(trip)
                                                    activity.model = trip
                                                    activity.displayDetails(activity.model)
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }).build().show(activity.supportFragmentManager, "reject-reason")
}
