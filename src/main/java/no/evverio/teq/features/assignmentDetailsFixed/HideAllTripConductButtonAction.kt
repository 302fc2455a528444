package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import com.orhanobut.logger.Logger
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class HideAllTripConductButtonAction(private val activity: FixedAssignmentDetailsActivity) {

    operator fun invoke(scope: CoroutineScope, view: View?) {
        // With no network this returns before any dialog or request, so the tap does nothing
        // visible.
        if (!activity.isNetworkAvailable()) return

        activity.showLoadingDialog()
        scope.doAsync{
            activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
            // Sets the shared vehicle key from the fresh startup data before any UI step runs.
            myVehiclePrimaryKey = activity.startUpData.getVehiclePrimaryKeyId()
            uiThread {
                activity.dismissLoadingDialog()

                // the running trip is the one shown here
                if (activity.startUpData.getRunningTrip()!=null &&activity.startUpData.getRunningTrip()?.name == activity.model.name)
                {
                    // Accept is sent only if the local tour status still equals the running
                    // trip's; otherwise the user is alerted and shown the server copy instead.
                    if (activity.model.tourStatus == activity.startUpData.getRunningTrip()?.tourStatus) // tour status matched
                    activity.presenter.requestToAcceptTripAPI(  // send accept request
                            activity.model.id,
                            activity.model.tripType.toLowerCase())// lower-case the trip type
                    else   // tour status not matched
                    {
                        activity.showAlartForTripUPdate(activity.startUpData.getRunningTrip()!!)
                        // Replacing the model means the next tap compares against the server's
                        // latest state.
                        activity.model = activity.startUpData.getRunningTrip()!!
                        Logger.d("392")
                        activity.displayDetails(activity.model)
                    }
                }
                else  // no running trip, or a different one
                {
                    // first get details form server to get upto date details
                    activity.showLoadingDialog()
                    // Second fetch; the loading dialog is shown again because it was dismissed on
                    // entry to the UI block.
                    doAsync {
                        val newTripWithDetails = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED)
                        uiThread {
                            activity.dismissLoadingDialog()
                            // A closed trip stops location updates, but the status check below
                            // still runs.
                            if(newTripWithDetails.tripStatus == TRIP_STATUS_CLOSED)
                                activity.stopLocationUpdateService()
                            if (activity.model.tourStatus  == newTripWithDetails.tourStatus) {// tour status matched
                                activity.presenter.requestToAcceptTripAPI(
                                        activity.model.id,
                                        activity.model.tripType.toLowerCase())
                            }
                            else{
                                activity.showAlartForTripUPdate(newTripWithDetails)
                                activity.model = newTripWithDetails
                                Logger.d("410")
                                activity.displayDetails(activity.model)
                            }
                        }
                    }

                }
            }
        }
    }
}
