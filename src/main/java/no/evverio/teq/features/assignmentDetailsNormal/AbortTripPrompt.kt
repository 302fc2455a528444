package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import no.evverio.teq.R
import no.evverio.teq.customViews.Old_ConfirmDialog

/**
 * Abort flow: asks for the remark; AbortReasonCallback then checks the server and sends the abort.
 */
class AbortTripPrompt(val activity: AssignmentDetailsNormalActivity) {
    operator fun invoke(view: View?) = Old_ConfirmDialog.Builder()
            .setTitle(activity.getResourceText(R.string.remark))
            .setMessage(activity.getResourceText(R.string.please_enter_details))
            .setEnableUserInput(true)
            .setListener(AbortReasonCallback(this))
            .build().show(activity.supportFragmentManager, "abort-reason")
}
