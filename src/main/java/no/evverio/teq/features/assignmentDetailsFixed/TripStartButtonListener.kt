/*
 * Takes the confirmed input of the passenger-number dialog and starts the next individual trip of
 * the fixed assignment. It parses the count, writes the trip position into the shared IntRef,
 * publishes activity.model as the global runningTripModel and asks the activity to start that
 * trip. For the first trip it also marks that detail started and reports a picked-up customer
 * through the presenter. Non-numeric input shows an invalid-input toast, and other exceptions show
 * their message.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import kotlin.jvm.internal.Ref
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.networkIO.runningTripModel

class TripStartButtonListener(private val activity: FixedAssignmentDetailsActivity, private val position: Ref.IntRef):Old_ConfirmDialog.Old_ConfirmDialogCallBacks{

    override fun onPositiveButtonClicked(userInput: String) {
        try {
            activity.findViewById<AutofitTextView>(R.id.tv_individual_trip_start).requestFocus()
            // Parsing comes before any state change, so "12" gives 12, while "abc" throws
            // NumberFormatException and leaves the position and model untouched.
            val passengerNumber = userInput.toInt()
            position.element = activity.nextIndividualTripPosition
            // This is the same object as activity.model, so the status change below also shows in
            // the activity's model.
            runningTripModel = activity.model
            if (position.element == 0) {
                runningTripModel!!.detailsList[0].status = "trip-started"
            }
            try {
                activity.requestTripAction(activity.model.detailsList[position.element].id, "trip-started", passengerNumber)
            } catch (e: Exception) {
                // No request went out, so the first trip is not left marked as started.
                if (position.element == 0) runningTripModel!!.detailsList[0].status = ""
                // Rethrowing lets the outer handler show the message and skips the
                // pickedupcustomer call.
                throw e
            }
            // This is reached only when the trip request did not throw.
            if (position.element == 0)
                activity.presenter.fixedTripAsyncOperation(activity.model.id, activity.model.tripType!!.toLowerCase(), "pickedupcustomer", activity.getDeviceUUID())
        }catch (e:NumberFormatException){
            activity.showToast(activity.getResourceText(R.string.invalid_input))
        }catch (e:Exception){
            activity.showToast(e.localizedMessage ?: e.toString())
        }
    }

}
