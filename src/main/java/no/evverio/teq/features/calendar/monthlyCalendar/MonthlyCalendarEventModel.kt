/*
 * Holds one employee calendar entry: its category and color, type, start and end times, whole-day
 * flag, approval, treated and paid state, and comments. Defaults are empty strings, zero ids and
 * null times, and Serializable allows Java serialization.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import java.io.Serializable
import java.util.Date

class MonthlyCalendarEventModel: Serializable {

    var category_id: String = ""
    var employee_id: Int = 0
    var category_name: String = ""
    var category_color: String = ""
    var type: String = ""
    var start_time: Date? = null
    var end_time: Date? = null
    var is_whole_day: Boolean = false
    var employee_name: String = ""
    var entry_by: Int = 0
    var approval_status: String = ""
    var is_treated: Boolean = false
    var is_paid: Boolean = false
    var comments: String = ""
    var id: Int = 0
    var title: String = ""
}
