/*
 * Serves as a confirmation dialog callback that receives the confirm event.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import no.evverio.teq.customViews.ConfirmationDialog

class StartTripCallback internal constructor() : ConfirmationDialog.ConfirmationDialogCallBacks {
    override fun OnConfirmed() {

    }
}
