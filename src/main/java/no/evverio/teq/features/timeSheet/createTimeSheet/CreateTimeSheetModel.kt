/*
 * Mutable holder for a time sheet entry being created. Its defaults mark a new entry as manual,
 * pending and active, unpaid and unapproved, with no log, and it has empty strings for the text
 * fields. Every time field starts null until set: a payable start and end, then six actual, six
 * planned and six GPS times.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

import java.util.Date

class CreateTimeSheetModel {

    var id: Int = 0
    var status: String = "Manual"
    var state: String = "Pending"
    var category: String = ""
    var tripType: String = ""
    var description: String = ""
    var comment: String = ""
    var isActive: Boolean = true
    var isLogExist: Boolean = false
    var isPaid: Boolean = false
    var isApproved: Boolean = false

    var payableStartTime:Date? = null
    var payableEndTime:Date? = null

    var actualEndArriveTime: Date? = null
    var actualWithdrawalTime: Date? = null
    var actualStartDepartureTime: Date? = null
    var actualStartArriveTime: Date? = null
    var actualDeliverTime: Date? = null
    var actualEndDepartureTime: Date? = null

    var plannedEnrArrive: Date? = null
    var plannedEndDeparture: Date? = null
    var plannedWithdrawalTime: Date? = null
    var plannedStartArriveTime: Date? = null
    var plannedDeliverTime: Date? = null
    var plannedStartDepartureTme: Date? = null

    var gpsEndArriveTime: Date? = null
    var gpsEndDepartureTime: Date? = null
    var gpsWithdrawalTime: Date? = null
    var gpsStartArriveTime: Date? = null
    var gpsDeliverTime: Date? = null
    var gpsStartDepartureTime: Date? = null

}
