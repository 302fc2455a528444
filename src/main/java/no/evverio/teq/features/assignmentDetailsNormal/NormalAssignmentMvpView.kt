/*
 * Declares what a presenter can tell the normal-assignment screen to do. It can show loaded
 * details and attachments, react to accept and reject, and toggle trip-conduct buttons. It can
 * also open dialogs, calls and maps, drive the map, and start or stop location updates.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.DeviationCategoryModel

interface NormalAssignmentMvpView : MvpView {

    /**
     * The view supplies the trip id and name, so the presenter can read them for its requests.
     */
    val tripId: Int
    val tripName: String

    fun displayDetails(detailsModel: AssignmentDetailsModel)
    fun displayAttachFile(model: AttachedFileModel)

    fun onTripAccepted()
    fun onTripRejected()

    fun startNewTrip(nextTripModel: AssignmentModel)

    /**
     * The show* methods each display one trip-conduct button, and hideAllTripConductButton clears
     * them.
     */
    fun showReachedAtGarageButton()
    fun showReachedToCustomerButton()
    fun showCustomerPickUpButton()
    fun showTripStartButton()
    fun showTripCompleteButton()
    fun showBackToGarageButton()
    fun showReachedDestinationButton()
    fun showMidTripStartButton()
    fun showMidTripStopButton()

    fun hideAllTripConductButton()

    fun openTimeSheet()
    fun showStartNewTripButton(model: AssignmentModel)

    fun makePhoneCall(number: String)
    fun openMapWithDirection()
    fun showAlert(status: String)
    fun showSign()

    fun showActualTime()
    fun showPlannedTime()
    fun showAddDeviationDialog(categoryList:List<DeviationCategoryModel>)
    fun closeScreen()
    fun showWarningDialog()

    /**
     * The start and stop methods are meant to be called as a pair around a trip.
     */
    fun startLocationUpdateService()
    fun stopLocationUpdateService()

    fun focusMarkerOnMap(position: Int)
    fun drawViaPointPathOnMap()
    /**
     * This takes a sequence number, while displayAttachFile takes a loaded AttachedFileModel.
     */
    fun displayAttachedFile(sequence: Int)
}
