/*
 * The presenter contract for the time sheet screen: load sheets for a date range, fetch one
 * sheet's log, and delete an entry by id.
 */
package no.evverio.teq.features.timeSheet

import no.evverio.teq.base.MvpPresenter

interface TimeSheetMvpPresenter<V : TimeSheetMvpView> : MvpPresenter<V> {

    fun requestForTimeSheetData(dateFrom: String, dateTo: String)

    fun requestForTimeSheetLog(timeSheetId: Int)

    fun requestForTimeSheetEntryDelete(timeSheetId: Int)
}
