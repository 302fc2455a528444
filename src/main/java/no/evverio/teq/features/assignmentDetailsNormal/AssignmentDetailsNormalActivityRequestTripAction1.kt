package no.evverio.teq.features.assignmentDetailsNormal

import no.evverio.teq.customViews.ConfirmationDialog

class AssignmentDetailsNormalActivityRequestTripAction1() :
        ConfirmationDialog.ConfirmationDialogCallBacks {
    /**
     * Confirming takes no action here.
     */
    override fun OnConfirmed() {

    }
}
