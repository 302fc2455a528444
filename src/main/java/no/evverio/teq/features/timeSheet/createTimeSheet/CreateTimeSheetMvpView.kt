/*
 * View contract for creating a time sheet: show unsubmitted trips and trip details, close the
 * dialog, and open date and time pickers that target an AutofitTextView.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

import me.grantland.widget.AutofitTextView

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AssignmentDetailsModel

interface CreateTimeSheetMvpView : MvpView {

    fun showTripList(model: UnsubmitTripModel)

    fun closeDialog()

    fun showDatePicker(textViewID: AutofitTextView)

    fun showTimePicker(textViewID: AutofitTextView, year:Int, monthOfYear:Int, dayOfMonth:Int)

    fun showTripDetails(tripModel: AssignmentDetailsModel)
}
