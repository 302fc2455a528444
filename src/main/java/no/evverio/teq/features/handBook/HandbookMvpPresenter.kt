/*
 * Presenter contract: load the handbook categories, or one post by its id.
 */
package no.evverio.teq.features.handBook

import no.evverio.teq.base.MvpPresenter

interface HandbookMvpPresenter<V : HandbookMvpView> : MvpPresenter<V> {
    fun requestForCategoryList()

    fun requestForPost(handBookId: Int)
}
