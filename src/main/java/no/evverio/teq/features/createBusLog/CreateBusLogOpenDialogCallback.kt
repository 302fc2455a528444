/*
 * Wraps a string lambda as an Old_ConfirmDialog callback and passes positive-button input straight
 * to it.
 */
package no.evverio.teq.features.createBusLog

import no.evverio.teq.customViews.Old_ConfirmDialog

private class CreateBusLogOpenDialogCallback(val f: (String) -> Unit) : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {

    override fun onPositiveButtonClicked(userInput: String) {
        f(userInput)
    }
}
