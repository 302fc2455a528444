/*
 * Defines the calls a presenter for the fixed-assignment details screen must implement, bound to a
 * view type that is a FixedAssignmentDetailsMvpView so each implementation can drive that view's
 * methods. Its operations cover trip actions, accepting or rejecting a trip, audio, details lookup
 * and moving on to a next trip.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location

import java.util.Date

import no.evverio.teq.base.MvpPresenter
import no.evverio.teq.models.AssignmentModel

/**
 * presenter interface specific for fixed trip, combined trip and normal trip
 */
interface FixedAssignmentDetailsMvpPresenter<V : FixedAssignmentDetailsMvpView> : MvpPresenter<V> {

    fun finishTripAndStartNext(id : Int, tripType : String,location: Location, nextTripModel : AssignmentModel)

    fun getNextTripList(dateFrom: Date , currentAssignId : Int)

    fun requestStartUpAPI(uniqueUUID : String)

    fun requestForAssignmentDetails(tripId: Int)

    fun requestNormalTripAction(tripId: Int, tripType: String, tripTourStatus: String, actualTime: Date, location: Location, abortReason: String, deviceId: String)

    /**
     * Unlike requestNormalTripAction, this is keyed by a trip details id and carries a passenger
     * count instead of an abort reason.
     */
    fun requestFixedTripAction(tripDetailsId: Int, tripType: String, tripTourStatus: String, actualTime: Date, location: Location, pax: Int, deviceId: String)

    fun requestForAudio(id: Int, audioPosition : Int)

    fun requestToRejectTripAPI(tripId: Int, tripType: String, reason: String)

    fun requestToAcceptTripAPI(tripId: Int, tripType: String)

    fun fixedTripAsyncOperation(tripId: Int, tripType: String, tripTourStatus: String, deviceId: String)

}
