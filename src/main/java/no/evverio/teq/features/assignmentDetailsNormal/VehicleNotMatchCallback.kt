/*
 * Listener for a ConfirmationDialog whose confirmation needs no follow-up in code.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import no.evverio.teq.customViews.ConfirmationDialog

class VehicleNotMatchCallback() :
        ConfirmationDialog.ConfirmationDialogCallBacks {
    /**
     * Confirming takes no action here.
     */
    override fun OnConfirmed() {

    }
}
