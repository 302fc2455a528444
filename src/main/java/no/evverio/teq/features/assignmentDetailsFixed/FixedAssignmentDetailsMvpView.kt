/*
 * Declares what the fixed-assignment details screen lets its presenter do: show loaded details,
 * switch which trip control button is visible, toggle between planned and actual times, start or
 * stop location updates, play audio and move on to a next trip.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import no.evverio.teq.base.MvpView
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel

interface FixedAssignmentDetailsMvpView : MvpView {

    fun displayDetails(detailsModel: AssignmentDetailsModel)

    fun startLocationUpdateService()

    fun stopLocationUpdateService()

    fun getTripName(): String

    /**
     * This is a read-only property, so implementations expose it through a getter.
     */
    val tripId: Int

    fun hideAllTripConductButton()

    fun showIndividualTripStartButton()

    fun showTripStartButton()

    fun showBackToGarageButton()

    fun showReachedAtGarage()

    fun showTripCompletedButton()

    fun showIndividualTripEndButton()

    fun onTripRejected()

    fun onTripAccepted()

    fun closeScreen()

    /**
     * Takes AssignmentDetailsModel.Details, not FixedAssignmentDetailsModel.Details.
     */
    fun showDetailsData(detailsDataList : List<AssignmentDetailsModel.Details>)

    fun playAudio(audioPath : String)

    fun openTimeSheet()

    fun showActualTime()

    fun showPlannedTime()

    fun showAlert(status : String)

    fun showStartNewTripButton(model : AssignmentModel)

    fun startNewTrip(nextTripModel: AssignmentModel)

    fun showPassengerNumberInputDialog(listener: Old_ConfirmDialog.Old_ConfirmDialogCallBacks)
}
