/*
 * Declares the actions the normal-assignment view can ask its presenter for: loading details,
 * deviation categories and attachments; accepting or rejecting a trip; and conducting trip steps
 * with location and device data.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import java.util.Date
import no.evverio.teq.base.MvpPresenter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel

/**
 * V binds the presenter to views that implement NormalAssignmentMvpView.
 */
interface NormalAssignmentMvpPresenter<V : NormalAssignmentMvpView> : MvpPresenter<V> {

    fun requestForAssignmentDetails(tripId: Int)
    fun requestForDeviationCategory()
    fun requestStartUpAPI(uniqueUUID: String, detailModel: AssignmentDetailsModel)
    fun requestForTripAccept(tripId: Int, tripType: String)
    fun requestForTripReject(tripId: Int, tripType: String, reason: String)
    fun requestForAttachedFile(tripName: String, sequenceNo: Int)

    fun getNextTripList(dateFrom: Date, currentAssignId: Int)
    fun finishTripAndStartNext(id: Int, location: Location, nextTripModel: AssignmentModel, deviceId: String)
    /**
     * One entry point reports every trip step, with its status string, time and position.
     */
    fun requestTripAction(tripId: Int, tripType: String, tripTourStatus: String, actualTime: Date, location: Location, abortReason: String, deviceId: String)
    fun clearLocationData()

}
