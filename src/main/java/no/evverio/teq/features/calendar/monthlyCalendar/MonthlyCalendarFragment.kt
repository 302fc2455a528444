/*
 * Shows one month as a seven-column grid of 42 days and marks the days that have assignment,
 * absence or availability events. The month comes from the "time" argument. initializeCalendar
 * builds the grid in the background and turns off paging of the home view pager. When the fragment
 * becomes visible, callAPI asks the presenter for that month's events. updateEventDateInCalendar
 * then builds customList and turns paging back on. Tapping a day opens the assignment list only
 * when customList marks that day as an assignment day, and a RESULT_OK return from the
 * availability or absence screen reloads the month.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_month_calendar.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.calendar.CalendarFragment
import no.evverio.teq.features.calendar.CustomViewPager
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity
import no.evverio.teq.features.calendar.assignList.CalenderAssignListActivity
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.isSameDate

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.sdk25.coroutines.onClick

class MonthlyCalendarFragment : BaseFragment(), MonthlyCalendarMvpView, MonthCalendarAdapter.MonthCalendarListener {

    /**
     * Must be injected and attached in onViewCreated before any call to callAPI or onPause,
     * because reading a lateinit field before it is set throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: MonthlyCalendarPresenter<MonthlyCalendarMvpView>

    /**
     * This one list is handed to the adapter, so the grid shows whatever is added here. It stays
     * empty until the background fill in initializeCalendar reaches the UI thread.
     */
    val dayList: ArrayList<Date> = ArrayList()

    /**
     * Holds one entry for each day that has at least one event, in the order of dayList.
     * OnDateSelected finds a day's entry by searching this list for its date.
     */
    var customList: ArrayList<MonthlyCalenderCustomModel> = arrayListOf()

    /**
     * Set once in initializeCalendar. Delegates.notNull throws IllegalStateException if it is read
     * before then.
     */
    var adapter: MonthCalendarAdapter by Delegates.notNull()
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_month_calendar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Injection has to come before attachView, since presenter is a lateinit field filled by
        // injection.
        fragmentComponent.inject(this)
        presenter.attachView(this)

        tv_calendar_mark_availability.onClick {
            showMarkAvailableDialog()
        }
        tv_calendar_apply_for_absence.onClick {
            showLeaveApplicationDialog()
        }

        // This runs after the view exists because initializeCalendar touches the synthetic view
        // references.
        initializeCalendar()
    }

    override fun getCurrentDate(): Date {
        // The "time" argument is epoch milliseconds. arguments!! throws when no arguments were
        // set, and a missing key reads as 0, which gives the epoch date.
        return Date(arguments!!.getLong("time"))
    }

    override fun initializeCalendar() {
        // Paging stays off until updateEventDateInCalendar turns it on, so the user cannot swipe
        // away while the month is loading.
        viewPagerEnableDisable(false)
        tv_month_name.text = getCurrentDate().getStringFromDate("MMMM yyyy")

        val calendar = Calendar.getInstance()
        val currentDate = calendar.time
        rv_calendar.layoutManager = GridLayoutManager(activity, 7)
        // The adapter holds this same dayList, so working out the days in the background and then
        // filling it and notifying on the UI thread is enough to show the days.
        adapter = MonthCalendarAdapter(getCurrentDate(), currentDate, this.dayList, arrayListOf(), this)
        rv_calendar.adapter = adapter

        // Fill a 6x7 grid of days starting on the Monday on or before the first of the month
        doAsync {
            // A separate Calendar is used here so the background thread shares no state with the
            // UI-thread one.
            val calendar = Calendar.getInstance()

            calendar.time = getCurrentDate()

            calendar.set(Calendar.DATE, 1)

            // Changes DAY_OF_WEEK (Sunday=1 to Saturday=7) into days since Monday. If the first is
            // a Wednesday, 4-1=3, then 3-1=2, and the calendar steps back two days to Monday. If
            // it is a Sunday, 1-1=0 becomes 6, so it steps back six days.
            var dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1

            if (dayOfWeek == 0)
                dayOfWeek = 6
            else
                dayOfWeek--

            calendar.add(Calendar.DATE, -dayOfWeek)

            // 42 cells are six rows of seven, enough for any month that starts late in the week.
            // Only an empty dayList is filled, so running this again adds nothing.
            val days = ArrayList<Date>()
            while (days.size < 42) {
                days.add(calendar.time)
                calendar.add(Calendar.DATE, 1)
            }
            uiThread {
                if (dayList.isEmpty()) {
                    dayList.addAll(days)
                }
                adapter.notifyDataSetChanged()
            }
        }
    }

    private fun viewPagerEnableDisable(isEnable: Boolean) {
        // instances is read through a static field, and view!! throws if that fragment has no view
        // yet. When the pager is not found, nothing changes.
        if (MonthlyCalendarHomeFragment.instances != null) {
            if (MonthlyCalendarHomeFragment.instances!!.view!!.findViewById<CustomViewPager>(R.id.monthlyHomeCalender) != null) {
                MonthlyCalendarHomeFragment.instances!!.view!!.findViewById<CustomViewPager>(R.id.monthlyHomeCalender)
                        .setPagingEnabled(isEnable)
            }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //load calender details when visible to user
        if (isVisibleToUser) {
            // Each time the fragment becomes visible it fetches again after 100 ms. Handler()
            // posts to the looper of the thread that calls this method.
            Handler().postDelayed({ callAPI() }, 100)
        }
    }

    private fun callAPI() {
        val calendar = Calendar.getInstance()
        calendar.time = getCurrentDate()
        // Start of range: the first of the month at 00:00:00 local time, sent as a UTC string.
        calendar.set(Calendar.DATE, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startTime = convertLocalDateToUtcString(calendar.time)
        // Adding one month and then subtracting one day lands on the month's last day whatever its
        // length. For a 30-day month, the 1st becomes the 1st of the next month and then the 30th,
        // which is then set to 23:59:59.
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DATE, -1)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)

        val lastDate = convertLocalDateToUtcString(calendar.time)
        presenter.requestForMonthlyCalendarData(startTime, lastDate, getUserSession().employeeId)
    }

    override fun updateEventDateInCalendar(eventList: List<MonthlyCalendarEventModel>) {
        CalendarFragment.instance?.tabEnableDisable(false)
        viewPagerEnableDisable(true)
        // Clearing first stops a reload from adding a second entry for the same day.
        customList.clear()
        // If the background fill has not reached dayList yet, this loop finds no days and
        // customList stays empty.
        for (day: Date in dayList) {
            val customCalenderList: ArrayList<MonthlyCalendarEventModel> = getCustomCalenderList(day, eventList)
            if (customCalenderList.size > 0) {
                customList.add(updateTypeInItem(day, customCalenderList))
            }
        }
        adapter.setEvents(customList)
    }

    /**
     * Any event of a type sets that type's flag, so one day can carry several flags. An
     * availability event sets want-to-work or rest depending on its category name. Events of any
     * other type set no flag but are still added to monthlyList.
     */
    fun updateTypeInItem(day: Date, eventList: List<MonthlyCalendarEventModel>): MonthlyCalenderCustomModel {
        val positionItem = MonthlyCalenderCustomModel()
        eventList.forEach {
            if (it.type == AppHelper.ASSIGNMENT) {
                positionItem.isAssignment = true
            } else if (it.type == AppHelper.ABSENCE) {
                positionItem.isAbsence = true
            } else if (it.type == AppHelper.AVAILABILITY) {
                positionItem.isAvailability = true
                if (it.category_name == AppHelper.WANT_TO_WORK_CATEGORY_NAME) {
                    positionItem.isWantTowork = true
                } else {
                    positionItem.isRest = true
                }
            }
        }
        positionItem.date = day
        positionItem.monthlyList.addAll(eventList)
        return positionItem
    }

    /**
     * The local named startTime holds AppHelper.atEndOfDay(day) and endTime holds
     * atStartOfDay(day). An event is kept when it starts no later than the first value and ends no
     * earlier than the second. If these are the day's bounds, an event running from the 3rd to the
     * 5th appears on the 3rd, 4th and 5th. A null start_time or end_time throws.
     */
    fun getCustomCalenderList(day: Date, eventList: List<MonthlyCalendarEventModel>): ArrayList<MonthlyCalendarEventModel> {
        val customCalenderList: ArrayList<MonthlyCalendarEventModel> = arrayListOf()
        for (item in eventList) {
            val startTime = AppHelper.atEndOfDay(day)
            val endTime = AppHelper.atStartOfDay(day)
            if (item.start_time!! <= startTime && item.end_time!! >= endTime)
                customCalenderList.add(item)
        }
        return customCalenderList
    }

    override fun OnDateSelected(date: Date) {
        val customEventPosition = getCustomEventPosition(date)
        // -1 means the day has no events, so the same toast appears as for a day without
        // assignments.
        if (customEventPosition == -1) {
            showToast(getString(R.string.sorry_for_no_trip_message) + " " + date.getStringFromDate("dd-MM-yyyy"))
        } else {
            if (customList[customEventPosition].isAssignment) {
                val intent = Intent(activity, CalenderAssignListActivity::class.java)
                intent.putExtra(AppHelper.assignment_date_key, date)
                startActivity(intent)
            } else {
                showToast(getString(R.string.sorry_for_no_trip_message) + " " + date.getStringFromDate("dd-MM-yyyy"))
            }
        }
    }

    /**
     * Returns the index of the last entry whose date matches, or -1 when none match.
     */
    private fun getCustomEventPosition(date: Date): Int {
        var position = -1
        var counter = 0
        for (l in customList) {
            if (isSameDate(l.date, date)) {
                position = counter
            }
            counter++
        }
        return position
    }


    override fun onPause() {
        // The presenter is paused before the fragment's own onPause runs.
        presenter.onPause()
        super.onPause()
    }

    private fun showMarkAvailableDialog() {
        val markAvaiableAbsentIntent = Intent(activity, AbsentOrAvailabiltyActivity::class.java)
        markAvaiableAbsentIntent.putExtra(AppHelper.TITLE, getString(R.string.mark_availability))
        markAvaiableAbsentIntent.putExtra(AppHelper.TYPE, AppHelper.AVAILABILITY)
        markAvaiableAbsentIntent.putExtra(AppHelper.IS_EDIT, false)
        // Both entry screens use REQUEST_CODE_ENTRY, so returning from either one goes through the
        // same reload in onActivityResult.
        startActivityForResult(markAvaiableAbsentIntent, AppHelper.REQUEST_CODE_ENTRY)
    }

    private fun showLeaveApplicationDialog() {
        val markAbsentIntent = Intent(activity, AbsentOrAvailabiltyActivity::class.java)
        markAbsentIntent.putExtra(AppHelper.TITLE, getString(R.string.apply_for_absence))
        markAbsentIntent.putExtra(AppHelper.TYPE, AppHelper.ABSENCE)
        markAbsentIntent.putExtra(AppHelper.IS_EDIT, false)
        startActivityForResult(markAbsentIntent, AppHelper.REQUEST_CODE_ENTRY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK triggers a refetch of the month's events. A cancelled entry leaves the
        // grid as it is.
        if (requestCode == AppHelper.REQUEST_CODE_ENTRY && resultCode == Activity.RESULT_OK) {
            callAPI()
        }
    }

}
