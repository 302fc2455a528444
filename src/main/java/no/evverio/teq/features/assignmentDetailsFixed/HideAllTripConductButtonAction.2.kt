package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 *
 * Asks the user for a reject remark and, once the current running trip is confirmed, requests the trip rejection
 */

class HideAllTripConductButtonAction(private val activity: FixedAssignmentDetailsActivity){


    suspend operator fun invoke(scope: CoroutineScope, view: View?) {
        Old_ConfirmDialog.Builder().setTitle(activity.getResourceText(R.string.remark))
            .setMessage(activity.getResourceText(R.string.please_enter_details))
            .setEnableUserInput(true)
            .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                override fun onPositiveButtonClicked(userInput: String) {
                    // Without a network connection the entered remark is dropped: no request is
                    // made and the dialog is not shown again.
                    if (!activity.isNetworkAvailable())
                        return

                    activity.showLoadingDialog()
                    // The status fetch runs off the main thread; the result is only read and acted
                    // on inside uiThread.
                    doAsync {
                        activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
                        // The vehicle key is saved from fresh data before any branch, so it is
                        // updated even when no rejection follows.
                        myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
                        uiThread {
                            activity.dismissLoadingDialog()
                            // call rejection service
                            if (activity.startUpData.runningTrip != null && activity.startUpData.runningTrip?.name == activity.model.name) {

                                // Rejection is sent only when the local tour status matches the
                                // server's. Otherwise the screen switches to the server's running
                                // trip, and the user must confirm again.
                                if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {


                                    activity.presenter.requestToRejectTripAPI(
                                        activity.model.id,
                                        activity.model.tripType.toLowerCase(),
                                        userInput
                                    )
                                } else {
                                    // alert change of current trip status
                                    activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)

                                    // update new running trip in model
                                    activity.model = activity.startUpData.runningTrip!!
                                    activity.displayDetails(activity.model)

                                }
                            } else {
                                // no matching running trip
                                // check for current trip status

                                activity.showLoadingDialog()

                                // No running trip matches this assignment, so the trip status is
                                // refreshed in the background while the loading dialog stays up.
                                doAsync {
                                    refreshTripStatusTask(activity)


                                }


                            }


                        }


                    }
                }
            }).build()
            .show(activity.supportFragmentManager, "reject-reason")


    }
}
