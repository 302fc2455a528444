/*
 * Holds one day's date, flags for which kinds of entry fall on it, and that day's event models.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import java.util.Date

class MonthlyCalenderCustomModel {

  var date: Date = Date()
  var isAvailability: Boolean = false
  var isAssignment: Boolean = false
  var isWantTowork: Boolean = false
  var isRest: Boolean = false
  var isAbsence: Boolean = false
  var monthlyList: ArrayList<MonthlyCalendarEventModel> = ArrayList()

}
