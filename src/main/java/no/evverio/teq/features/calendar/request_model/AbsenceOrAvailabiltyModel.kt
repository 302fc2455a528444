/*
 * Mutable request data with time strings, employee and category ids, comments and a whole-day
 * flag.
 */
package no.evverio.teq.features.calendar.request_model

class AbsenceOrAvailabiltyModel {
    var start_time: String = ""
    var end_time: String = ""
    var employee_id: Int = 0
    var category_id: Int = 0
    var comments: String = ""
    var is_whole_day: Boolean = false
}
