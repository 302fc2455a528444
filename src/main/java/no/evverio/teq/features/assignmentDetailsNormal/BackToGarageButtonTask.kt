/*
 * Refetches the trip's assignment details off the UI thread. Then, on the UI thread, it either
 * requests the back-to-garage action or, if the tour status changed meanwhile, alerts the user and
 * redraws from the fresh data.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import java.util.Date

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_NORMAL

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class BackToGarageButtonTask(private val owner: BackToGarageButtonUi, private val actualTime: Date?) :
        Function1<AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>, Unit> {
    override fun invoke(it: AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) {
        val activity = owner.activity
        // The call returns the data directly, so it blocks this background thread until it
        // completes, which is why it runs outside uiThread.
        val newData = CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_NORMAL)
        it.uiThread {

            activity.dismissLoadingDialog()
            if (activity.model.tourStatus == newData.tourStatus) {

                activity.model.actualEndDepartureTime = actualTime
                activity.requestTripAction(TRIP_TOUR_BACK_TO_GARAGE)


            } else {
                activity.showAlartForTripUPdate(newData)
                // The model is replaced before displayDetails, so the screen shows the freshly
                // fetched data.
                activity.model = newData
                activity.displayDetails(activity.model)
            }

        }
    }
}
