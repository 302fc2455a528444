/*
 * Extends AssignmentModel with planned and actual stop times, contact details, map coordinates and
 * a list of Details sub-trips, and works out the assignment's progress from them. Each Details
 * reports completed or running from its status string. The list helpers scan detailsList in order
 * to test or split it. getCurrentTripPoint uses the inherited tripType to choose the fixed or the
 * normal rule, and returns a point letter from the legend above it, or an empty string.
 */
package no.evverio.teq.models

import java.io.Serializable
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import no.evverio.teq.features.assignmentDetailsNormal.ViaPointModel
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_TOUR_ARRIVED_TO_CUSTOMER
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_MID_START
import no.evverio.teq.utils.TRIP_TOUR_MID_STOP
import no.evverio.teq.utils.TRIP_TOUR_PICKED_UP_CUSTOMER
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.TRIP_TYPE_FIXED

open class AssignmentDetailsModel : AssignmentModel() {

    var pax: Int = 0
    var customerId: Int = 0
    var plannedStartArrivalTime: Date? = null
    var plannedEndArrivalTime: Date? = null
    var plannedWithdrawalTime: Date? = null
    var plannedStartDepartureTime: Date? = null
    var plannedEndDepartureTime: Date? = null
    var plannedDeliverTime: Date? = null
    var actualStartArrivalTime: Date? = null
    var actualEndArrivalTime: Date? = null
    var actualWithdrawalTime: Date? = null
    var actualStartDepartureTime: Date? = null
    var actualEndDepartureTime: Date? = null
    var actualDeliverTime: Date? = null
    var shared: Boolean = false
    var isRental: Boolean = false
    var isInternal: Boolean = false
    var hostTripId: Int = 0
    var apiKey: String? = null
    var projectId: String? = null
    var alarm: Boolean = false
    var bus_availability: Boolean = false
    var dbName: String? = null
    var stop_mid_trip_time: Date? = null
    var restart_mid_trip_time: Date? = null
    var androidAppId: String? = null
    var employeeId: Long? = null
    var attachedFile1: Boolean = false
    var attachedFile2: Boolean = false
    var missionPointALat: Double = 0.toDouble()
    var missionPointALng: Double = 0.toDouble()
    var missionPointDLat: Double = 0.toDouble()
    var missionPointDLng: Double = 0.toDouble()
    var actual_stop_mid_trip_time: Date? = null
    var actual_restart_mid_trip_time: Date? = null
    var isExternal: Boolean = false
    var isNewTrip: Boolean = false

    var customerName: String = ""
    var sign: String = ""
    var commentForDriver: String = ""
    var pocName: String = ""
    var pocMobile: String = ""
    var pocPhone: String = ""
    var viaPointList: List<ViaPointModel> = ArrayList()
    var alarmType: String = ""

    var fligt: String = ""
    var shiftDescription: String = ""
    /**
     * Every progress helper reads this list. When it is empty, runningTripPosition is -1,
     * isAllTripCompleted is true and isAnyTripRemains is false.
     */
    var detailsList: List<Details> = ArrayList()
    var hostDomain: String = ""
    var targetDomain: String = ""
    var hostBaseUrl: String = ""
    var hostGenTid: String = ""
    var targetDomainPrefix: String = ""


    // Index of the first running trip, or -1 if none is running
    val runningTripPosition: Int
        get() {
            // Stops at the first match, so statuses ["closed", "started", "trip-started"] give 1,
            // not 2.
            for (i in detailsList.indices) {
                if (detailsList[i].isRunning)
                    return i
            }
            return -1
        }

    /**
     * The loop returns true on an empty list because nothing fails the check. getFixedTripPoint
     * relies on this result before it reads detailsList[0].
     */
    fun isAllTripCompleted(): Boolean {
        for (i in detailsList.indices) {
            if (!detailsList[i].isCompleted)
                return false
        }
        return true
    }

    /**
     * Builds a new list on each call and keeps the source order. With getUnfinishedTripList it
     * puts every element in exactly one of the two lists.
     */
    fun getFinishedTripList(): ArrayList<Details> {
        val finishedList = ArrayList<Details>()
        for (i in detailsList.indices) {
            if (detailsList[i].isCompleted)
                finishedList.add(detailsList[i])
        }
        return finishedList
    }

    fun getUnfinishedTripList(): ArrayList<Details> {
        val unfinishedList = ArrayList<Details>()
        for (i in detailsList.indices) {
            if (!detailsList[i].isCompleted)
                unfinishedList.add(detailsList[i])
        }
        return unfinishedList
    }

    /**
     * Always gives the opposite of isAllTripCompleted for the same list.
     */
    fun isAnyTripRemains(): Boolean {
        for (i in detailsList.indices) {
            if (!detailsList[i].isCompleted)
                return true
        }
        return false
    }


    // point A: tour started
    // point B1: arrived to customer
    // point B2: customer picked up
    // point C1: reached at destination
    // point C2: back to garage
    // point D: reached at garage
    // point E1: mid trip stop
    // point E2: mid trip start
    fun getCurrentTripPoint(): String {

        // tripType is lowercased with the default locale before the compare. Any value that is not
        // the fixed type, including an empty one, goes to the normal rule.
        return if (tripType.lowercase(Locale.getDefault()) == TRIP_TYPE_FIXED) getFixedTripPoint() else getNormalTripPoint()
    }

    private fun getFixedTripPoint(): String {

        var currentPoint = ""
        // A fixed trip whose tripStatus is not running skips every branch and returns "".
        if (tripStatus.lowercase(Locale.getDefault()) == TRIP_STATUS_RUNNING) {
            // The all-completed check runs first, so an empty detailsList gives "C1" and the
            // detailsList[0] read below only happens when the list has at least one element.
            currentPoint = if (isAllTripCompleted()) {
                // a running trip whose trips are all completed is treated as C1
                "C1"
            } else {
                // Only the first detail's status matters here. For example, ["closed", ""] gives
                // "B2", and ["", "started"] gives "A".
                if (detailsList[0].status.isNotEmpty() && isAnyTripRemains()) {
                    "B2"
                } else {
                    "A"
                }
            }

            // The tourStatus checks override the point chosen above. The garage check comes last,
            // so "D" wins whenever it matches.
            if (tourStatus.lowercase(Locale.getDefault()) == TRIP_TOUR_REACHED_AT_DESTINATION) {
                currentPoint = "C1"
            }
            if (tourStatus.lowercase(Locale.getDefault()) == TRIP_TOUR_REACHED_AT_GARAGE) {
                currentPoint = "D"
            }
        }

        return currentPoint
    }

    private fun getNormalTripPoint(): String {

        // Both sides are lowercased with the default locale, so the match ignores case. A
        // tourStatus that matches no constant gives "".
        return when (tourStatus.lowercase(Locale.getDefault())) {
            TRIP_TOUR_STARTED.lowercase(Locale.getDefault()) -> "A"
            TRIP_TOUR_ARRIVED_TO_CUSTOMER.lowercase(Locale.getDefault()) -> "B1"
            TRIP_TOUR_PICKED_UP_CUSTOMER.lowercase(Locale.getDefault()) -> "B2"
            TRIP_TOUR_MID_STOP.lowercase(Locale.getDefault()) -> "E1"
            TRIP_TOUR_MID_START.lowercase(Locale.getDefault()) -> "E2"
            TRIP_TOUR_REACHED_AT_DESTINATION.lowercase(Locale.getDefault()) -> "C1"
            TRIP_TOUR_BACK_TO_GARAGE.lowercase(Locale.getDefault()) -> "C2"
            TRIP_TOUR_REACHED_AT_GARAGE.lowercase(Locale.getDefault()) -> "D"
            else -> ""
        }
    }

    /**
     * Serializable, so a sub-trip can be stored or passed as a whole object.
     */
    class Details : Serializable {
        var id = 0
        var startTime: Date? = null
        var endTime: Date? = null
        var travelFrom: String = ""
        var travelTo: String = ""
        var comment: String = ""
        var status: String = ""
        var trip_status: String = ""
        var pax = 0
        var hostFixedTripDataDetailsId = 0
        /**
         * "N/A" is the default when no custom id is set.
         */
        var customId: String = "N/A"
        var audioExists = false
        var endAudioExists = false

        /**
         * Exact, case-sensitive matches. A status such as "" or "Closed" counts as neither
         * completed nor running, so that detail stays in the unfinished list.
         */
        val isCompleted: Boolean
            get() = status == "trip-closed" || status == "closed"

        val isRunning: Boolean
            get() = status == "trip-started" || status == "started"
    }

}
