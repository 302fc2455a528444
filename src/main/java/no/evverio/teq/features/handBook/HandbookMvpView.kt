/*
 * Callbacks the handbook presenter drives: show the categories or post data, fetch a post by id,
 * and end a refresh.
 */
package no.evverio.teq.features.handBook

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel

interface HandbookMvpView : MvpView {
    fun showHandbookData(model: HandbookModel)
    fun fetchPostDetails(handbookId: Int)
    fun showHandBookCategoryList(categoryList: List<HandbookCategoryModel>)
    fun dismissRefreshLoader()
}
