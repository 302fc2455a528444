/*
 * Declares the single presenter call of the attached-file screen: fetching a file by trip name and
 * sequence number.
 */
package no.evverio.teq.features.displayAttachedFile

import no.evverio.teq.base.MvpPresenter

/**
 * Presenter contract for [DisplayAttachedFileActivity].
 */
interface DisplayAttachedFileMvpPresenter<V : DisplayAttachedFileMvpView> : MvpPresenter<V> {

    fun requestForAttachedFile(tripName: String, sequenceNo: Int)
}
