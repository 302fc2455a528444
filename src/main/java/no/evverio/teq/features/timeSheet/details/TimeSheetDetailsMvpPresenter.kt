/*
 * Declares the presenter operations for the time sheet details screen: loading a time sheet and
 * its trip, and sending updates, comments and time deviation reasons.
 */
package no.evverio.teq.features.timeSheet.details

import no.evverio.teq.base.MvpPresenter
import org.json.JSONException
import java.util.Date

/**
 * contains methods of presenter layer
 */
interface TimeSheetDetailsMvpPresenter<V : TimeSheetDetailsMvpView> : MvpPresenter<V> {
    fun getTimeSheetDetails(timeSheetId: Int)
    @Throws(JSONException::class)
    fun requestForUpdate(timeSheetId: Int, tripId: Int, payableTimeFrom: Date?, payableTimeTo: Date?, description: String, comment: String, category: String)
    fun requestForTripDetails(tripId: Int, tripType: String)
    @Throws(JSONException::class)
    fun requestForCommentUpdate(timeSheetId: Int, tripId: Int, comment: String)
    fun requestReasonForTimeDeviationComment(trip_id: Int, trip_type: String, is_traffic: Boolean, is_customer_fault: Boolean, is_bad_planning: Boolean, is_other: Boolean, comments: String, deviation_points: List<String>, deviation_comment: Boolean)
}
