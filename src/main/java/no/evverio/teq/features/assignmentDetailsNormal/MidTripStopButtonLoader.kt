/*
 * Provides the background task for the mid-trip stop action on a normal assignment.
 * MidTripStopButtonLoader has the type (AnkoAsyncContext<CoroutineScope>) -> Unit, so it can be
 * passed to doAsync and run on a worker thread. It refreshes activity.startUpData, then on the UI
 * thread compares activity.model's tourStatus with the running trip when the names match, and
 * otherwise with a fresh details fetch. On a match it stamps the stop time, stops location updates
 * and requests TRIP_TOUR_MID_STOP; on a mismatch the server's trip becomes the model and is
 * redisplayed.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.TRIP_TOUR_MID_STOP
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * All state lives on the activity passed in, and the loader keeps nothing between runs.
 */
internal class MidTripStopButtonLoader(private val activity: AssignmentDetailsNormalActivity) : (AnkoAsyncContext<CoroutineScope>) -> Unit {

    override fun invoke(thisAsync: AnkoAsyncContext<CoroutineScope>) {
        // This call blocks whatever thread calls invoke; only the uiThread block below touches
        // dialogs and views.
        activity.startUpData = CustomRetrofitCall.getStatusUpData(activity)
        myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId

        thisAsync.uiThread {
            // This closes a loading dialog that this class never opens; the nested fetches below
            // open and close their own.
            activity.dismissLoadingDialog()
            val stopTime = Calendar.getInstance().time
            // If A trip is running
            if (activity.startUpData.runningTrip != null) {
                // If Selected trip is matching with Running trip
                if (activity.startUpData.runningTrip?.name == activity.model.name) {
                    // If selected trip status is matching with the status from stop_start_status
                    if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {
                        activity.model.actual_stop_mid_trip_time = stopTime
                        // Only this branch marks the shared runningTripModel as mid-stopped, and
                        // the safe call skips it when that model is null.
                        runningTripModel?.tourStatus = TRIP_TOUR_MID_STOP
                        // In each matching branch, location updates are stopped before the stop
                        // request is sent.
                        activity.stopLocationUpdateService()
                        activity.requestTripAction(TRIP_TOUR_MID_STOP)
                    } else {
                        activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)

                        activity.model = activity.startUpData.runningTrip!!
                        activity.displayDetails(activity.model)

                    }
                } else {
                    activity.showLoadingDialog()
                    activity.doAsync {
                        // The running trip has another name, so the selected trip's status is
                        // fetched by tripId; stopTime was already taken when the status reply
                        // arrived.
                        val tripDetails = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)

                        uiThread {
                            activity.dismissLoadingDialog()

                            if (activity.model.tourStatus == tripDetails.tourStatus) {
                                activity.model.actual_stop_mid_trip_time = stopTime
                                activity.stopLocationUpdateService()
                                activity.requestTripAction(TRIP_TOUR_MID_STOP)
                            } else {
                                activity.showAlartForTripUPdate(tripDetails)
                                activity.model = tripDetails
                                activity.displayDetails(activity.model)

                            }
                        }
                    }
                }
            } else {
                // If trip is not running
                // Getting TripDetails and checking the tour Status and
                // status from stop_start_status should match if match continue if not say "Trip is updated"
                activity.showLoadingDialog()
                activity.doAsync {
                    // Even with no running trip, fresh details are fetched, so a status that
                    // changed on the server is caught before stopping.
                    val tripDetails = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)
                    uiThread {
                        activity.dismissLoadingDialog()
                        if (activity.model.tourStatus == tripDetails.tourStatus) {
                            activity.model.actual_stop_mid_trip_time = stopTime
                            activity.stopLocationUpdateService()
                            activity.requestTripAction(TRIP_TOUR_MID_STOP)
                        } else {
                            activity.showAlartForTripUPdate(tripDetails)
                            activity.model = tripDetails
                            activity.displayDetails(activity.model)
                        }
                    }
                }
            }
        }
    }
}
