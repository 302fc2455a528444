/*
 * Defines the callbacks a presenter uses to give the view the loaded news details, the viewer list
 * and the favorite-status response, on top of the base view operations.
 */
package no.evverio.teq.features.news.details

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.models.response.NewsFavoriteResponse
import no.evverio.teq.models.response.NewsViewerResponse

interface NewsDetailsMvpView : MvpView {
    fun showDetailsData(detailsData: NewsDetailsModel)
    fun showViewerData(detailsData: NewsViewerResponse)
    fun showFavoriteStatus(detailsData: NewsFavoriteResponse)
}
