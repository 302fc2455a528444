/*
 * View contract that the calendar presenter calls back with the fetched event list, on top of the
 * shared MvpView operations.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview

import java.util.ArrayList

import no.evverio.teq.base.MvpView
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel

interface WeeklyOrDailyCalendarMvpView : MvpView {
    fun updateEventDateInCalendar(eventList: ArrayList<MonthlyCalendarEventModel>)
}
