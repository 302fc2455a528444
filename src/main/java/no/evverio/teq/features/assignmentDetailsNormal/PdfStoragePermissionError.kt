/*
 * Error consumer for the storage permission request; it ignores the throwable and shows the
 * storage-permission-required message.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import io.reactivex.functions.Consumer

import no.evverio.teq.R

internal class PdfStoragePermissionError(private val owner: PdfButtonClick) :
        Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        owner.activity.showErrorMessage(owner.activity.getResourceText(R.string.permission_required_sd_card))
    }
}
