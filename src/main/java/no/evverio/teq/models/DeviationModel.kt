/*
 * Mutable record of one deviation, holding who submitted it and for which trip, vehicle and
 * customer, plus its status, responsible person and follow-up notes and dates.
 */
package no.evverio.teq.models

import java.util.Date

class DeviationModel {

    var id: Int = 0
    var title: String = ""
    var partnerId: Int = 0
    var categoryId: Int = 0
    var categoryName: String = ""
    var tripName: String = ""
    var tripId: Int = 0
    var tripType: String = ""
    var submittedById: Int = 0
    var submittedByName: String = ""
    /**
     * All three dates are nullable and start as null, so readers must handle a missing date.
     */
    var dateOfEvent: Date? = null
    var dateOfAction: Date? = null
    var status: String = ""
    var responsible: String = ""
    var responsiblePerseonId: Int = 0
    var adminComment: String = ""
    var description: String = ""
    var note: String = ""
    /**
     * Defaults to a dash, while every other text field here defaults to empty.
     */
    var deviationCause: String = "-"
    var meditationPersonName: String = ""
    var meditationDate: Date? = null
    var meditationNote: String = ""
    var processNote: String = ""
    var vehicleId: Int = 0
    var vehicleName: String = ""
    var customerName: String = ""
    /**
     * Both flags start false.
     */
    var isClicked: Boolean = false
    var isAutoDeviation: Boolean = false

}
