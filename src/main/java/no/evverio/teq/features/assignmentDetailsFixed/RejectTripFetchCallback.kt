/*
 * Final background step of the reject flow, used when the running trip is missing or has another
 * name. It fetches this trip's fixed-type details, then on the UI thread either sends the
 * rejection with the stored remark or shows and adopts the server's newer trip.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class RejectTripFetchCallback(private val parent: RejectTripPositiveClick) :
    (AnkoAsyncContext<AnkoAsyncContext<RejectTripListener>>) -> Unit {

    override fun invoke(asyncContext: AnkoAsyncContext<AnkoAsyncContext<RejectTripListener>>) {
        // Five parent hops lead from RejectTripPositiveClick through RejectTripStatusFetch,
        // RejectTripListener and the button action to the activity.
        val activity = parent.parent.parent.parent.parent

        val newTripWithDetails = asyncContext.fetchOrFail(activity) { CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED) } ?: return
        asyncContext.uiThread {
            activity.dismissLoadingDialog()

            if (activity.model.tourStatus  == newTripWithDetails.tourStatus) {// tour status matched
                // parent.parent is RejectTripStatusFetch, which holds the remark typed in the
                // dialog.
                activity.presenter.requestToRejectTripAPI(activity.model.id, activity.model.tripType.toLowerCase(),
                    parent.parent.userInput)
            }
            else{
                activity.showAlartForTripUPdate(newTripWithDetails)
                activity.model = newTripWithDetails
                activity.displayDetails(activity.model)
            }

        }
    }
}
