/*
 * Shows a WeekView calendar with three visible days for the weekly type or one day otherwise, and
 * loads its entries through the presenter. When the view asks for a month's events, the month
 * change listener may start a request for a three-month window and disables the view until
 * updateEventDateInCalendar returns the data. Returned models are merged by id into customEvents
 * and rebuilt into the shared events list, which the listener then filters per month. Taps and the
 * two action labels open AbsentOrAvailabiltyActivity, and a successful result makes
 * CalendarFragment.instance swap in a fresh instance of this fragment.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.RectF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.alamkanak.weekview.DateTimeInterpreter
import com.alamkanak.weekview.MonthLoader
import com.alamkanak.weekview.WeekView
import com.alamkanak.weekview.WeekViewEvent

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_calender_weekly_view.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.calendar.CalendarFragment
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession

import org.jetbrains.anko.sdk25.coroutines.onClick

class WeeklyOrDailyViewFragment : BaseFragment(), WeekView.EventClickListener, WeekView.EmptyViewLongPressListener, WeeklyOrDailyCalendarMvpView {

    /**
     * Read from the fragment arguments in onViewCreated; AppHelper.WEEKLY selects three visible
     * days, and any other value selects one.
     */
    var type: String = ""
    /**
     * Rebuilt from customEvents on every update and filtered per month in onMonthChange; it is
     * never edited directly elsewhere.
     */
    val events: ArrayList<WeekViewEvent> = ArrayList()
    /**
     * Holds every model received so far, keyed by id, so later loads replace or extend earlier
     * ones instead of discarding them.
     */
    var customEvents: ArrayList<MonthlyCalendarEventModel> = ArrayList()
    /**
     * The last month passed to callAPI; a new request is only made when onMonthChange reports a
     * different month.
     */
    var month: Int = 0
    var newMonthss: Int = 0
    /**
     * Counts onMonthChange calls; a request can only start on a call where it is 0. The first
     * cycle resets after 6 calls and later cycles after 4, with isFirstCall marking the switch.
     */
    var count = 0
    var isFirstCall = true
    var year: Int = 0
    @Inject
    lateinit var presenter: WeeklyOrDailyCalendarPresenter<WeeklyOrDailyCalendarMvpView>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_calender_weekly_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws if the fragment was created without arguments.
        type = arguments!!.getString(AppHelper.TYPE)

        // Injection must come before attachView, because presenter is lateinit.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        weekly_calendar.setOnEventClickListener(this)
        if (type == AppHelper.WEEKLY)
            weekly_calendar.numberOfVisibleDays = 3
        else
            weekly_calendar.numberOfVisibleDays = 1
        val cal: Calendar = Calendar.getInstance()
        month = cal.get(Calendar.MONTH)
        year = cal.get(Calendar.YEAR)

        weekly_calendar.setMonthChangeListener(object : MonthLoader.MonthChangeListener {

            override fun onMonthChange(newYear: Int, newMonth: Int): ArrayList<WeekViewEvent> {
                // Example after the first cycle: calls 1 to 4 raise count from 1 to 4, and the
                // fourth resets it, so only call 1 of each group of four can request data.
                if (month != newMonth && count == 0) {
                    // Re-enabled in updateEventDateInCalendar once the response arrives.
                    weekly_calendar.isEnabled = false
                    callAPI(newYear, newMonth)
                    month = newMonth
                    newMonthss = newMonth
                }
                count++
                if (count == 6) {
                    count = 0
                    isFirstCall = false
                } else if (count == 4 && !isFirstCall) {
                    count = 0
                }

                // An event whose start and end fall in different months is returned for both
                // months.
                val matchedEvents = ArrayList<WeekViewEvent>()
                for (event in events) {
                    if (eventMatches(event, newYear, newMonth)) {
                        matchedEvents.add(event)
                    }
                }
                return matchedEvents
            }
        })
        setupDateTimeInterpreter(false)

        tv_calendar_mark_availability.onClick { showMarkAvailableDialog() }
        tv_calendar_apply_for_absence.onClick { showLeaveApplicationDialog() }

    }

    /**
     * Set up a date time interpreter for the calendar and keep the month name label in sync.
     *
     * @param shortDate True if only the first letter of the weekday should be shown.
     */
    private fun setupDateTimeInterpreter(shortDate: Boolean) {
        weekly_calendar.dateTimeInterpreter = object : DateTimeInterpreter {
            override fun interpretDate(date: Calendar): String {
                val weekday = SimpleDateFormat("EEE", Locale.getDefault()).format(date.time)
                val format = SimpleDateFormat(" d", Locale.getDefault())

                // Every label the view formats overwrites the header, so it shows the month of the
                // last date interpreted.
                tv_month_name.text = getStringFromDate(date.time, "MMMM yyyy")

                // For a Tuesday the 5th, the long form gives "TUE 5" and the short form gives "T
                // 5", depending on the locale.
                return if (shortDate)
                    weekday[0].toString().toUpperCase() + format.format(date.time)
                else
                    weekday.toUpperCase() + format.format(date.time)
            }

            override fun interpretTime(hour: Int): String {
                var hourValue = hour
                // Hour 24 is shown as 00:00 and hour 9 as 09:00.
                if (hourValue == 24) {
                    hourValue = 0
                }
                return (if (hourValue < 10) "0$hourValue" else hourValue.toString()) + ":00"
            }
        }
    }

    private fun eventMatches(event: WeekViewEvent, year: Int, month: Int): Boolean {
        // The month is compared against month - 1 because Calendar.MONTH is 0-based; for month = 5
        // this matches events starting or ending in May of the given year.
        return event.startTime[Calendar.YEAR] == year && event.startTime[Calendar.MONTH] == month - 1 || event.endTime[Calendar.YEAR] == year && event.endTime[Calendar.MONTH] == month - 1
    }

    protected fun getEventTitle(startHours: String, endHours: String, title: String): String {
        return "$startHours-$endHours $title"
    }

    override fun onEventClick(event: WeekViewEvent, eventRect: RectF) {
        if (customEvents.size > 0)
            showMarkEditDialog(getEventModel(event))
    }

    /**
     * Falls back to an empty model when no stored model has the tapped event's id.
     */
    private fun getEventModel(event: WeekViewEvent): MonthlyCalendarEventModel = customEvents.find { event.id == it.id.toLong() } ?: MonthlyCalendarEventModel()
    override fun onEmptyViewLongPress(time: Calendar) {

    }


    /**
     * newMonth is 1-based. The request covers the month before through the month after it. For
     * newMonth = 5: April 1 00:00:00 to June 30 23:59:59 of newYear.
     */
    fun callAPI(newYear: Int, newMonth: Int) {
        var cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, newYear)
        // Day 1 is set so that moving the month cannot overflow into the following month. A month
        // of -1, from newMonth = 1, is resolved by the lenient Calendar to December of the
        // previous year.
        cal[Calendar.DATE] = 1
        cal.set(Calendar.MONTH, newMonth - 2)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        val firstDayOfMonth = cal.time
        var monthYear = convertLocalDateToUtcString(firstDayOfMonth)
        // From April 1, adding three months gives July 1, and going back one day gives June 30.
        cal.add(Calendar.MONTH, 3)
        cal.add(Calendar.DATE, -1)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        val lastDayOfMonth = cal.time
        var sbdate = convertLocalDateToUtcString(lastDayOfMonth)
        presenter.requestForMonthlyCalendarData(monthYear, sbdate, getUserSession().employeeId)

    }


    override fun updateEventDateInCalendar(eventList: ArrayList<MonthlyCalendarEventModel>) {
        weekly_calendar.isEnabled = true
        events.clear()
        // An incoming model replaces the stored one with the same id in place; otherwise it is
        // appended. Duplicate ids within eventList therefore keep only the last one.
        if (customEvents.size > 0) {
            for (new_event in eventList) {
                val matchedEvent = customEvents.filter { old_event -> old_event.id == new_event.id }
                if (matchedEvent.isNotEmpty())
                    customEvents[customEvents.indexOf(matchedEvent.first())] = new_event
                else
                    customEvents.add(new_event)
            }
        } else {
            customEvents.addAll(eventList)
        }
        // Every stored model, not just the new batch, is turned into a WeekViewEvent. A null
        // start_time, end_time or, for non-assignments, approval_status throws here.
        for (model in customEvents) {
            val startTime = Calendar.getInstance()
            startTime.time = model.start_time
            val endTime = Calendar.getInstance()
            endTime.time = model.end_time
            val startHours = getHoursFromDate(model.start_time!!)
            val endHours = getHoursFromDate(model.end_time!!)
            val event = WeekViewEvent()
            event.id = model.id.toLong()
            if (model.type == AppHelper.ASSIGNMENT)
                // Produces titles such as "08:00-16:00\nTitle". Other types show the category name
                // and the upper-cased approval status in parentheses.
                event.setName(getEventTitle(startHours, endHours, "\n" + model.title))
            else
                event.setName(getEventTitle(startHours, endHours, "\n" + model.category_name + " (" + model.approval_status!!.toUpperCase() + ")"))
            event.startTime = startTime
            event.endTime = endTime
            // Color.parseColor throws IllegalArgumentException if category_color is not a parsable
            // color string.
            event.color = Color.parseColor(model.category_color)
            events.add(event)
        }


        // Makes the view ask for month events again, which runs onMonthChange and its request
        // check.
        weekly_calendar.notifyDatasetChanged()
    }

    private fun getHoursFromDate(date: Date): String {

        // The pattern uses a 24-hour clock, so 14:05 is formatted as "14:05".
        val sdf = SimpleDateFormat("HH:mm")
        return sdf.format(date)

    }

    /**
     * Opens the entry activity in edit mode, passing the model's own type and the model itself as
     * a Serializable extra.
     */
    private fun showMarkEditDialog(eventDetail: MonthlyCalendarEventModel) {
        var intent = Intent(activity, AbsentOrAvailabiltyActivity::class.java)
        intent.putExtra(AppHelper.TITLE, getString(R.string.mark_availability))
        intent.putExtra(AppHelper.TYPE, eventDetail.type)
        intent.putExtra(AppHelper.IS_EDIT, true)
        intent.putExtra(AppHelper.OBJECT_KEY, eventDetail as Serializable)
        startActivityForResult(intent, AppHelper.REQUEST_CODE_ENTRY)
    }

    /**
     * Both create actions send IS_EDIT = false and differ only in their title and their TYPE
     * value.
     */
    private fun showMarkAvailableDialog() {
        var intent = Intent(activity, AbsentOrAvailabiltyActivity::class.java)
        intent.putExtra(AppHelper.TITLE, getString(R.string.mark_availability))
        intent.putExtra(AppHelper.TYPE, AppHelper.AVAILABILITY)
        intent.putExtra(AppHelper.IS_EDIT, false)
        startActivityForResult(intent, AppHelper.REQUEST_CODE_ENTRY)
    }

    private fun showLeaveApplicationDialog() {
        var intent = Intent(activity, AbsentOrAvailabiltyActivity::class.java)
        intent.putExtra(AppHelper.TITLE, getString(R.string.apply_for_absence))
        intent.putExtra(AppHelper.TYPE, AppHelper.ABSENCE)
        intent.putExtra(AppHelper.IS_EDIT, false)
        startActivityForResult(intent, AppHelper.REQUEST_CODE_ENTRY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the entry activity triggers a reload. A new fragment and the
        // current type are handed to CalendarFragment.instance, so the data is fetched again from
        // scratch.
        if (requestCode == AppHelper.REQUEST_CODE_ENTRY && resultCode == Activity.RESULT_OK) {
            if (CalendarFragment.instance!=null) {
                (CalendarFragment.instance!!).setWeeklyOrDailyFragment(WeeklyOrDailyViewFragment(), type)
            }
        }
    }

}
