/*
 * Lets the presenter hand over a news page and stop the refresh indicator.
 */
package no.evverio.teq.features.news

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.response.NewsListResponse

interface NewsListMvpView : MvpView {
    fun initNewsResponse(newsResponse: NewsListResponse)
    fun dismissRefreshLayout()
}
