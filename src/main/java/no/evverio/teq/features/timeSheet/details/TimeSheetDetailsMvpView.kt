/*
 * Declares what the time sheet details screen exposes to its presenter: the identifiers and
 * category of the current trip and time sheet, a lock flag, and callbacks for showing loaded data,
 * drawing the route and closing dialogs.
 */
package no.evverio.teq.features.timeSheet.details

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CommonResponse
import no.evverio.teq.models.TimeSheetDetailsModel

/**
 * View layer for the time sheet details screen
 */
interface TimeSheetDetailsMvpView : MvpView {
    val tripType: String
    val tripId: Int
    val timeSheetId: Int
    val timeSheetCategory: String
    fun getIsLocked(): Boolean
    fun showTripDetails(model: AssignmentDetailsModel)
    fun showTimeSheetDetailsData(model: TimeSheetDetailsModel)
    fun drawPathInMap()
    fun closeDialog()
    fun getDeviationComment(response: CommonResponse)
}
