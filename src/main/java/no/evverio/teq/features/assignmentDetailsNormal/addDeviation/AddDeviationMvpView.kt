/*
 * Lists what the presenter can ask of the dialog: trip id and description, opening the pickers,
 * and closing.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation

import no.evverio.teq.base.MvpView

interface AddDeviationMvpView : MvpView {
    fun getTripId(): Int
    fun getTripDescription(): String
    fun showDatePicker()
    fun showTimePicker(year: Int, month: Int, day: Int)
    fun closeDialog()
}
