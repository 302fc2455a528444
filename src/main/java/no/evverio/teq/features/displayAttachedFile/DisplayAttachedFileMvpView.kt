package no.evverio.teq.features.displayAttachedFile

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AttachedFileModel

/**
 * [DisplayAttachedFileActivity] implements this [MvpView], so as these methods related to UI changes.
 *
 */
interface DisplayAttachedFileMvpView: MvpView {

    /**
     * The activity shows a signature for "sign", fetches a file for "file", and ignores any other
     * value.
     */
    fun getAttachedType(): String

    fun getTripName(): String

    fun getAttachedFileSequenceNumber(): Int

    fun getSign(): String

    fun showSign(name: String)

    fun displayAttachedFile(model: AttachedFileModel)

    fun shareAttachedFile(model: AttachedFileModel)
}
