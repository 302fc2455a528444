package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog

internal class TripAbortButtonClick(private val activity: AssignmentDetailsNormalActivity) :
        Function2<CoroutineScope, View?, Unit> {
    override fun invoke(p1: CoroutineScope, p2: View?) {

        // ask for a remark before aborting the trip
        val activityDialogBuilder = Old_ConfirmDialog.Builder()
                .setTitle(activity.getResourceText(R.string.remark))
                .setMessage(activity.getResourceText(R.string.please_enter_details))
                .setEnableUserInput(true)
                .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                    // The trip is aborted only on confirm, with -1 and the typed remark, which may
                    // be empty.
                    override fun onPositiveButtonClicked(inputText: String) {
                         activity.abortTrip(-1,inputText)
                    }

                    // Cancelling closes the dialog without aborting the trip.
                    fun onCancelClicked() {

                    }
                })
                .build()
        // The "abort-reason" tag identifies this dialog in the fragment manager.
        activityDialogBuilder.show(activity.supportFragmentManager, "abort-reason")
    }
}
