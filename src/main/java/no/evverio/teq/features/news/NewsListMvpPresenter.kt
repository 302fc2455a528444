/*
 * Declares one request for a page of news from a given tab.
 */
package no.evverio.teq.features.news

import no.evverio.teq.base.MvpPresenter

interface NewsListMvpPresenter<V: NewsListMvpView> : MvpPresenter<V>{
    fun getNewsList(tab: String, page: Int, size: Int)
}
