/*
 * Presenter contract for the weekly or daily calendar, with one request taking a time range and an
 * employee id.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview

import no.evverio.teq.base.MvpPresenter

interface WeeklyOrDailyCalendarMvpPresenter<V : WeeklyOrDailyCalendarMvpView> : MvpPresenter<V> {
    fun requestForMonthlyCalendarData(start_time : String, end_time: String, employee_id: Int)

}
