package no.evverio.teq.features.handBook

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.HandbookModel

/**
 * ['FilteredHandbookListMvpView'] interface having details of the user interface related to
 * the filtered handbook
 */
interface FilteredHandbookListMvpView : MvpView {

    /**
     * Show the handbook data in the user interface.
     */
    fun showHandbookData(handbookModel: HandbookModel)

    /**
     * Load more handbook page.
     */
    fun loadMoreHandbookData(t: HandbookModel)

}
