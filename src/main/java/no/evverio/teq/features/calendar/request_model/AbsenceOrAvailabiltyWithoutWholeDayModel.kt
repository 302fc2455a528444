/*
 * Same mutable request data as the whole-day variant, but with no whole-day flag.
 */
package no.evverio.teq.features.calendar.request_model

class AbsenceOrAvailabiltyWithoutWholeDayModel {
     var start_time: String = ""
     var end_time: String = ""
     var employee_id: Int = 0
     var category_id: Int = 0
     var comments: String = ""
 }
