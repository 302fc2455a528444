/*
 * Declares the paged deviation request that a deviation list presenter offers its view.
 */
package no.evverio.teq.features.deviation

import no.evverio.teq.base.MvpPresenter

interface DeviationListMvpPresenter<V : DeviationListMvpView> : MvpPresenter<V> {
    fun requestForDeviationList(filterType: String, pageNumber: Int, itemSize: Int)
}
