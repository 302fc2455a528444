/*
 * Declares the presenter request for an employee's calendar events between start and end time
 * strings.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import no.evverio.teq.base.MvpPresenter

interface MonthlyCalendarMvpPresenter<MonthlyCalendarView : MonthlyCalendarMvpView> : MvpPresenter<MonthlyCalendarView> {
  fun requestForMonthlyCalendarData(start_time: String, end_time: String, employee_id: Int)
}
