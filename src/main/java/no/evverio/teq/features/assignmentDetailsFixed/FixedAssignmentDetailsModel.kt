package no.evverio.teq.features.assignmentDetailsFixed

import java.util.Date

import no.evverio.teq.models.AssignmentModel

/* =====================
    this model class contains the data model of Fixed Assignment Details Screen
    It includes Fixed Trips as well as Combined Trips
    Fixed Trips:
    planned and actual withdrawal, departure, end and delivery times of the trip

    Combined Trips:
    a list of details, each having its own start and end time
========================= */

class FixedAssignmentDetailsModel : AssignmentModel() {

    //fixed
    var planedWithdrawalTime: Date? = null
    var plannedDepartureTime: Date? = null
    var plannedEndTime: Date? = null
    var plannedDeliverTime: Date? = null

    var actualWithdrawalTime: Date? = null
    var actualDepartureTime: Date? = null
    var actualEndTime: Date? = null
    var actualDeliverTime: Date? = null

    //combined
    var detailsList: MutableList<Details> = ArrayList()

    class Details {
        var endTime : Date? = null
        // Defaults to 0, so an unset count reads the same as zero passengers.
        var pax : Int = 0
        var startTime : Date? = null
        // Text fields default to empty strings, never null.
        var travelFrom : String = ""
        var travelTo : String = ""
        var comment: String = ""
    }

}
