/*
 * The view contract the time sheet presenter drives. It covers showing loaded sheets, month
 * navigation, the monthly graph, the log dialog and the delete confirmation. It also has helpers
 * that turn status and category codes into display text.
 */
package no.evverio.teq.features.timeSheet

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.models.TimeSheetModel

interface TimeSheetMvpView : MvpView {


    fun showTimeSheetData(timeSheetList: MutableList<TimeSheetModel>)
    fun showNextMonthTimeSheet()
    fun showPreviousMonthTimeSheet()
    fun showMonthlyGraph()
    fun requestForMonthlyData()
    fun showLogListDialog(logList: List<TimeSheetLogModel>)
    fun getFormattedStatus(reg: String): String
    fun showDeleteConfirmWarning(id: Int)
    fun getFormatterCategory(category: String): String
}
