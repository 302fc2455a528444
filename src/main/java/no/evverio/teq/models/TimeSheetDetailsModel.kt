/*
 * Mutable holder for one trip's time sheet details, with no logic of its own: start, end,
 * withdrawal and delivery times appear in planned, gps and actual sets, next to payable bounds and
 * six optional deviation records.
 */
package no.evverio.teq.models

import java.util.Date

class TimeSheetDetailsModel {
    var id: Int = 0
    var driverId: Int = 0
    var tripId: Int = 0

    var genTID = ""

    /**
     * Every timestamp in this class defaults to null, so readers must handle a time that was never
     * set.
     */
    var plannedStartDepartureTime: Date? = null
    var plannedStartArriveTime: Date? = null
    var plannedEndDepartureTime: Date? = null
    var plannedEndArriveTime: Date? = null

    var plannedWithdrawalTime: Date? = null
    var plannedDeliverTime: Date? = null

    var gpsStartDepartureTime: Date? = null
    var gpsStartArriveTime: Date? = null
    var gpsEndDepartureTime: Date? = null
    var gpsEndArriveTime: Date? = null

    var gpsWithdrawalTime: Date? = null
    var gpsDeliverTime: Date? = null

    var actualStartDepartureTime: Date? = null
    var actualStartArriveTime: Date? = null
    var actualEndDepartureTime: Date? = null
    var actualEndArriveTime: Date? = null

    var actualWithdrawalTime: Date? = null
    var actualDeliverTime: Date? = null

    var payableStartTime: Date? = null
    var payableEndTime: Date? = null

    var deviationA: DeviationModel? = null
    var deviationB1: DeviationModel? = null
    var deviationB2: DeviationModel? = null
    var deviationC1: DeviationModel? = null
    var deviationC2: DeviationModel? = null
    var deviationD: DeviationModel? = null

    var description = ""
    var isDeviationCommentCompleted = false

    var canEdit: Boolean = false
    var comment: String = ""

    /**
     * Nested holder for one deviation; its four flags are independent booleans, so nothing here
     * stops several from being true at once.
     */
    class DeviationModel {
        var id: Int = 0
        var isBadPlanning: Boolean = false
        var isTraffic: Boolean = false
        var isOther: Boolean = false
        var isCustomerFault: Boolean = false

        var comment: String = ""
    }

}
