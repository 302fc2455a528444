/*
 * Contract for requesting a handbook list filtered by keyword and page index.
 */
package no.evverio.teq.features.handBook

interface FilteredHandbookListMvpPresenter {
    fun getFilteredList(keyword: String, index: Int)
}
