/*
 * Declares what the monthly calendar view must provide: the current date, display of events and
 * calendar setup.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import java.util.Date

import no.evverio.teq.base.MvpView

interface MonthlyCalendarMvpView : MvpView {


  fun getCurrentDate(): Date
  fun updateEventDateInCalendar(eventList: List<MonthlyCalendarEventModel>)
  fun initializeCalendar()

}
