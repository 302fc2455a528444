/*
 * Handles a tap on the fixed assignment's trip-start button by checking the local trip against
 * server state before starting it. It fetches status data in the background, stores it on the
 * activity and sets the shared myVehiclePrimaryKey. On the UI thread it compares against the
 * server's running trip if that trip has the same name, and otherwise fetches the assignment
 * details by tripId. When the tour status and the next individual trip's status match, it requests
 * that trip's audio if any and opens the passenger-number dialog with the given listener.
 * Otherwise it alerts, replaces activity.model with the server copy and redisplays it.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TripStartButtonClickHandler(private val activity: FixedAssignmentDetailsActivity, private val listener: TripStartButtonListener) {

    operator fun invoke(scope: CoroutineScope,view: View?) {
        // With no network the tap does nothing at all, not even the loading dialog.
        if(!activity.isNetworkAvailable()) return
        activity.showLoadingDialog()
        scope.doAsync{
                // When fetchOrFail yields null the background block returns here, so the vehicle
                // key is not updated and no UI step runs.
                activity.startUpData = fetchOrFail(activity) { CustomRetrofitCall.getStatusUpData(activity) } ?: return@doAsync
                myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
                uiThread {
                    // The dialog is dismissed before comparing; the second fetch below shows it
                    // again.
                    activity.dismissLoadingDialog()
                    // compare against the running trip reported by the server
                    if (activity.startUpData.runningTrip != null && activity.startUpData.runningTrip?.name == activity.model.name) {
                        // if data is same
                        if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus && activity.model.detailsList[activity.nextIndividualTripPosition].trip_status == activity.startUpData.runningTrip!!.detailsList[activity.nextIndividualTripPosition].trip_status) {
                            // The audio request goes out only when the next trip has audio, but
                            // the passenger dialog opens either way.
                            if (activity.model.detailsList[activity.nextIndividualTripPosition].audioExists) // AUDIO FOR INDIVIDUAL TRIP
                                activity.presenter.requestForAudio(id = activity.model.detailsList[activity.nextIndividualTripPosition].id, audioPosition = 1)
                            activity.showPassengerNumberInputDialog(listener)
                        } else {
                            // The server copy wins, so the next tap compares against fresh data
                            // rather than the stale model.
                            activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)
                            activity.model = activity.startUpData.runningTrip!!
                            activity.displayDetails(activity.model)
                        }
                    } else {
                        // This runs when the server reports no running trip or one with a
                        // different name.
                        activity.showLoadingDialog()
                        scope.doAsync {
                            val data = fetchOrFail(activity) { CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync
                            uiThread {
                                activity.dismissLoadingDialog()
                                // nextIndividualTripPosition indexes both detail lists, so both
                                // must contain that position.
                                if (activity.model.tourStatus == data.tourStatus && activity.model.detailsList[activity.nextIndividualTripPosition].trip_status == data.detailsList[activity.nextIndividualTripPosition].trip_status) {
                                    if (activity.model.detailsList[activity.nextIndividualTripPosition].audioExists) // AUDIO FOR INDIVIDUAL TRIP
                                        activity.presenter.requestForAudio(id = activity.model.detailsList[activity.nextIndividualTripPosition].id, audioPosition = 1)
                                    activity.showPassengerNumberInputDialog(listener)
                                } else {
                                    activity.showAlartForTripUPdate(data)
                                    activity.model = data
                                    activity.displayDetails(activity.model)
                                }
                            }
                        }
                    }
                }
            }
    }
}
