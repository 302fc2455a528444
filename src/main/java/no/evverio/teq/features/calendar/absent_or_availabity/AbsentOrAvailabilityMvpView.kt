/*
 * Declares the callbacks its presenter drives: receiving an entry result, showing date and time
 * pickers tied to an AutofitTextView, and showing the list of entry categories.
 */
package no.evverio.teq.features.calendar.absent_or_availabity

import me.grantland.widget.AutofitTextView

import no.evverio.teq.base.MvpView
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel
import no.evverio.teq.models.CalenderEntryCategory

interface AbsentOrAvailabilityMvpView : MvpView {

    fun getEntryResult(entry: AbsenceOrAvailabiltyModel)

    fun showTimePicker(textViewID: AutofitTextView, year: Int, monthOfYear: Int, dayOfMonth: Int)

    fun showDatePicker(textViewID: AutofitTextView)

    fun showCategoryList(entryList: List<CalenderEntryCategory>)

}
