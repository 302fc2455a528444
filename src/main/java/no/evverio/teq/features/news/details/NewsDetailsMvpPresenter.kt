/*
 * Declares the three requests a news-details presenter makes, each keyed by a news id.
 */
package no.evverio.teq.features.news.details

import no.evverio.teq.base.MvpPresenter

interface NewsDetailsMvpPresenter<V : NewsDetailsMvpView> : MvpPresenter<V> {
    fun requestForNewsDetails(newsId: Int, tabName: String)
    fun requestForViewserList(newsId: Int)
    fun requestForUpdateFavorite(newsId: Int)
}
