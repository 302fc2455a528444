/*
 * Robolectric tests on a 400x800 dp screen drive the home activity's calendar: the day, week and
 * month views, the list of a day's trips, and the form that marks availability or edits an entry.
 * calendar() opens it through menu index 4. The helpers reach the nested view fragments through
 * child fragment managers and poll until entries are drawn. Results are checked on screen, in the
 * event lists the fragments hold, and in server rows such as calendar_entries. The tests that
 * change the default time zone or the thread's uncaught exception handler set them back in a
 * finally block.
 */
package no.evverio.teq.features.calendar

import android.app.Activity
import android.content.Intent
import android.graphics.RectF
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alamkanak.weekview.WeekView
import com.google.android.material.tabs.TabLayout
import java.util.Calendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.calendar.absent_or_availabity.AbsentOrAvailabiltyActivity
import no.evverio.teq.features.calendar.assignList.CalenderAssignListActivity
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarFragment
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarHomeFragment
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyViewFragment
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.isSameDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.ServerRows

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class CalendarTest {

    private fun calendar(): Pair<HomeActivity, CalendarFragment> {
        val home = Driver.home()
        // Menu index 4 opens the calendar; single() throws unless exactly one CalendarFragment is
        // attached after the one-second run.
        Driver.menu(home, 4)
        Phone.run(home, 1.0)
        return home to home.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
    }

    /** The day/week view, drawn until its entries have come. */
    private fun dayOrWeek(home: Activity, calendar: CalendarFragment, until: (WeeklyOrDailyViewFragment) -> Boolean): WeeklyOrDailyViewFragment {
        var view: WeeklyOrDailyViewFragment? = null
        // The fragment is looked up again on every poll because the calendar can replace it; the
        // reload test waits for a new instance.
        Phone.run(home, 8.0) {
            view = calendar.childFragmentManager.fragments.filterIsInstance<WeeklyOrDailyViewFragment>().singleOrNull()
            Phone.frame(it)
            view != null && until(view!!)
        }
        return view!!
    }

    private fun monthTab(home: Activity, calendar: CalendarFragment) {
        // Tab index 2 is the month view; index 1 is the week view, as the first test shows.
        home.findViewById<TabLayout>(R.id.tab_calendar).getTabAt(2)!!.select()
        Driver.pass(home, 300, 1.0)
        // The first pass has no condition, and the second ends once the month page holding today
        // has a non-empty custom list.
        Driver.pass(home, 300, 6.0) { month(calendar, Date())?.customList?.isNotEmpty() == true }
    }

    /**
     * Picks the visible page whose dayList holds the day and whose current month is the day's
     * month; a grid can also hold days of the months on either side, and the month check excludes
     * pages where the day is only such a border day.
     */
    private fun month(calendar: CalendarFragment, day: Date): MonthlyCalendarFragment? =
        calendar.childFragmentManager.fragments.filterIsInstance<MonthlyCalendarHomeFragment>().singleOrNull()
            ?.childFragmentManager?.fragments?.filterIsInstance<MonthlyCalendarFragment>()
            ?.firstOrNull { it.isVisible && it.userVisibleHint && it.dayList.any { d -> isSameDate(d, day) } && it.getCurrentDate().month == day.month }

    private fun cell(page: MonthlyCalendarFragment, day: Date): View =
        page.view!!.findViewById<RecyclerView>(R.id.rv_calendar)
            .findViewHolderForAdapterPosition(page.dayList.indexOfFirst { isSameDate(it, day) })!!.itemView

    /**
     * Returns the resource id of the day's background drawable, or 0 when the cell has no
     * background.
     */
    private fun mark(cell: View): Int = cell.findViewById<View>(R.id.dayLayouts).background?.let { shadowOf(it).createdFromResId } ?: 0

    /**
     * Adds whole days to now; Calendar carries over month and year ends, so on 2 March, -6 gives
     * 24 or 25 February.
     */
    private fun day(offset: Int): Date = Calendar.getInstance().apply { add(Calendar.DATE, offset) }.time

    @Test
    fun calendarShowsEntriesAndTripsInDayWeekAndMonthViews() {
        val (home, calendar) = calendar()
        val daily = dayOrWeek(home, calendar) { it.events.isNotEmpty() }
        val names = daily.events.map { it.name }
        // The name list is the failure message, so a missing entry shows what was drawn.
        assertTrue(names.toString(), names.any { it.contains("Vacation (APPROVED)") })
        assertTrue(names.toString(), names.any { it.contains("Want to work (PENDING)") })
        // Trip events carry the trip name after a line break, as in T-1.
        assertTrue(names.toString(), names.any { it.contains("\nT-1") })
        // The day tab shows 1 visible day; the week tab below must show 3 at this width.
        assertEquals(1, home.findViewById<WeekView>(R.id.weekly_calendar).numberOfVisibleDays)

        home.findViewById<TabLayout>(R.id.tab_calendar).getTabAt(1)!!.select()
        dayOrWeek(home, calendar) { it.type == "weekly" && it.events.isNotEmpty() }
        assertEquals(3, home.findViewById<WeekView>(R.id.weekly_calendar).numberOfVisibleDays)

        monthTab(home, calendar)
        val today = month(calendar, Date())!!
        assertTrue(Phone.texts(home).contains(getStringFromDate(Date(), "MMMM yyyy")))
        val running = cell(today, Date())
        assertEquals(View.VISIBLE, running.findViewById<TextView>(R.id.tv_assignment).visibility)
        // Seed: vacation 6 days ago (kept in this month), want to work in 4 days, rest periods in 6
        val vacation = maxOf(day(-6), Calendar.getInstance().apply { set(Calendar.DATE, 1) }.time)
        assertEquals(R.drawable.ic_circular_absence_cal, mark(cell(today, vacation)))
        for ((offset, drawable) in listOf(4 to R.drawable.ic_circular_want_to_work_cal, 6 to R.drawable.ic_circular_rest_cal)) {
            // Skips offsets that cross into the next month, which this page doesn't show; on the
            // 28th of a 30-day month, 4 days ahead is the 2nd of the next month.
            if (day(offset).month != Date().month) continue
            assertEquals(drawable, mark(cell(today, day(offset))))
        }
    }

    @Test
    fun scrollingTheDayViewIntoAnotherYearLoadsThatYearsEntries() {
        // 15 January at 10:00 local time, two years ahead, so the date lies in a year the calendar
        // has not loaded.
        val far = Calendar.getInstance().apply { add(Calendar.YEAR, 2); set(Calendar.MONTH, Calendar.JANUARY); set(Calendar.DATE, 15); set(Calendar.HOUR_OF_DAY, 10) }
        val (home, calendar) = calendar()
        // Posted straight through the API service, and blockingFirst waits for the answer, so the
        // server holds the entry before the view scrolls.
        NetworkModule().provideApiService().postCalenderEntry("availability", AbsenceOrAvailabiltyModel().apply {
            start_time = convertLocalDateToUtcString(far.time)
            // The end is one hour after the start: 3600_000 ms.
            end_time = convertLocalDateToUtcString(Date(far.timeInMillis + 3600_000))
            employee_id = getUserSession().employeeId; category_id = 4; comments = "Far ahead"
        }).blockingFirst()
        val daily = dayOrWeek(home, calendar) { it.events.isNotEmpty() }
        home.findViewById<WeekView>(R.id.weekly_calendar).goToDate(far)
        // Scrolling to the far date must make the view load that year; the wait ends once the
        // entry's comment appears in the custom events.
        dayOrWeek(home, calendar) { v -> v.customEvents.any { it.comments == "Far ahead" } }
        // Read from the fragment found before the scroll, so that same fragment must hold the far
        // year's events.
        assertTrue(daily.events.any { it.startTime.get(Calendar.YEAR) == far.get(Calendar.YEAR) && it.name.contains("Want to work") })
        assertTrue(Phone.texts(home).contains(getStringFromDate(far.time, "MMMM yyyy")))
    }

    @Test
    fun tappingADayListsThatDaysTripsAndOpensOne() {
        val (home, calendar) = calendar()
        monthTab(home, calendar)
        val page = month(calendar, Date())!!
        // A day with trips: the list shows exactly the trips the month view put on that day
        val marked = page.customList.first { it.isAssignment }
        val trips = marked.monthlyList.filter { it.type == "assignment" }
        cell(page, marked.date).performClick()
        var front = Phone.run(home, 6.0) { it is CalenderAssignListActivity && (it as CalenderAssignListActivity).assignmentList.isNotEmpty() }
        val list = front as CalenderAssignListActivity
        assertTrue(Phone.texts(list).contains(getStringFromDate(marked.date, "dd-MM-yyyy")))
        // Ids are sorted on both sides, so list order doesn't matter, but missing or extra trips
        // do.
        assertEquals(trips.map { it.id }.sorted(), list.assignmentList.map { it.id }.sorted())
        list.findViewById<RecyclerView>(R.id.rv_assignment_list).findViewHolderForAdapterPosition(0)!!
            .itemView.findViewById<View>(R.id.iv_assignment_details).performClick()
        front = Phone.run(list, 4.0) { it !is CalenderAssignListActivity }
        val trip = list.assignmentList[0]
        // FIXED trips must open the fixed details screen and other types the normal one; class
        // names are compared as text.
        assertEquals(if (trip.tripType == "FIXED") "FixedAssignmentDetailsActivity" else "AssignmentDetailsNormalActivity", front.javaClass.simpleName)
        assertEquals(trip.id, front.intent.getIntExtra(AppHelper.TRIP_ID, 0))

        // A day without trips gives the message
        val empty = page.dayList.first { d -> d.month == Date().month && page.customList.none { isSameDate(it.date, d) } }
        cell(page, empty).performClick()
        Phone.run(home, 1.0)
        // The toast joins the message and the date in dd-MM-yyyy form with one space between them.
        assertEquals(home.getString(R.string.sorry_for_no_trip_message) + " " + getStringFromDate(empty, "dd-MM-yyyy"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theDayListCoversTheDevicesDayNotTheUtcDay() {
        val home = Driver.home()
        val zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-12"))   // a phone at UTC+12
        try {
            // T-107 leaves at 13:00 UTC, 01:00 the next day here; that day is picked at 23:30
            val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
            val leaves = utc.parse(ServerRows.rows("trips").first { it.get("name").asString == "T-107" }.get("withdrawal_time").asString)!!
            // Calendar uses the UTC+12 default, so 23:30 local is 11:30 UTC on the following UTC
            // day; a list built from the UTC date would miss T-107.
            val picked = Calendar.getInstance().apply { time = leaves; set(Calendar.HOUR_OF_DAY, 23); set(Calendar.MINUTE, 30) }.time
            val intent = Intent(home, CalenderAssignListActivity::class.java).putExtra(AppHelper.assignment_date_key, picked)
            // The list activity is started directly with the date extra, without going through the
            // calendar UI.
            val list = Robolectric.buildActivity(CalenderAssignListActivity::class.java, intent).setup().get()
            Phone.run(list, 4.0) { list.assignmentList.isNotEmpty() }
            assertTrue(list.assignmentList.any { it.name == "T-107" })
            // isSameDate runs under the UTC+12 default, so every trip must fall on the phone's
            // local day.
            assertTrue(list.assignmentList.all { isSameDate(it.dateTimeWithdraw!!, picked) })
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun markAvailabilityAndEditAnEntryReachTheServerAndTheViewReloads() {
        val (home, calendar) = calendar()
        val daily = dayOrWeek(home, calendar) { it.events.isNotEmpty() }
        home.findViewById<View>(R.id.tv_calendar_mark_availability).performClick()
        // The form counts as ready once Want to work is shown, meaning its categories have
        // arrived.
        var form = Phone.run(home, 4.0) { it is AbsentOrAvailabiltyActivity && Phone.texts(it).contains("Want to work") }
        assertTrue(Phone.texts(form).contains(home.getString(R.string.mark_availability)))
        // Times not picked: the message, nothing sent
        val before = ServerRows.rows("calendar_entries").size
        // Confirming before any time is picked must give the invalid-time message, and the row
        // count shows nothing was sent.
        form.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        Phone.run(form, 0.5)
        assertEquals(home.getString(R.string.invalid_time), ShadowToast.getTextOfLatestToast())
        Driver.tap(form, R.id.tvStartTime)
        Driver.pickDateAndTime(form, Calendar.getInstance())
        Driver.tap(form, R.id.tvEndTime)
        Driver.pickDateAndTime(form, Calendar.getInstance())
        form.findViewById<EditText>(R.id.et_attendance_comment).setText("Free all day")
        form.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        // Success finishes the form, and rows are read only after that.
        Phone.run(form, 4.0) { it.isFinishing }
        assertTrue(form.isFinishing)
        val added = ServerRows.rows("calendar_entries").last()
        assertEquals(before + 1, ServerRows.rows("calendar_entries").size)
        assertEquals("availability", added.get("type").asString)
        assertEquals("Free all day", added.get("comments").asString)
        // The result reaches the calendar, which builds the day view again and loads it
        Driver.returnResult(form, home)
        // it !== daily waits for the rebuilt fragment rather than the one found earlier.
        val reloaded = dayOrWeek(home, calendar) { it !== daily && it.customEvents.any { e -> e.comments == "Free all day" } }
        assertTrue(reloaded.customEvents.any { it.comments == "Free all day" })

        // Tapping an own entry opens it filled in; the change is saved
        val entry = reloaded.customEvents.first { it.comments == "Free all day" }
        // Calls the click handler with the matching drawn event; drawn events use Long ids and
        // customEvents Int ids, hence toLong, and the RectF is empty.
        reloaded.onEventClick(reloaded.events.first { it.id == entry.id.toLong() }, RectF())
        // The edit form counts as filled in once its comment field holds the stored text.
        form = Phone.run(home, 4.0) { it is AbsentOrAvailabiltyActivity && (it.findViewById<EditText>(R.id.et_attendance_comment).text.isNotEmpty()) }
        form.findViewById<EditText>(R.id.et_attendance_comment).setText("Free until noon")
        form.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        Phone.run(form, 4.0) { it.isFinishing }
        // Looked up by the entry's id, so the edit must update that row rather than add one.
        assertEquals("Free until noon", ServerRows.rows("calendar_entries").first { it.get("id").asInt == entry.id }.get("comments").asString)
    }

    /** Opens the mark-availability form and picks now as its start and end. */
    private fun availabilityForm(home: Activity, until: (Activity) -> Boolean): AbsentOrAvailabiltyActivity {
        home.findViewById<View>(R.id.tv_calendar_mark_availability).performClick()
        val form = Phone.run(home, 4.0) { it is AbsentOrAvailabiltyActivity && until(it) } as AbsentOrAvailabiltyActivity
        Driver.tap(form, R.id.tvStartTime)
        Driver.pickDateAndTime(form, Calendar.getInstance())
        Driver.tap(form, R.id.tvEndTime)
        Driver.pickDateAndTime(form, Calendar.getInstance())
        return form
    }

    @Test
    fun availabilitySavesTheCategoryPickedWhenTheServerListsRestPeriodsFirst() {
        val (home, calendar) = calendar()
        dayOrWeek(home, calendar) { it.events.isNotEmpty() }
        val form = availabilityForm(home) { Phone.texts(it).contains("Want to work") }
        // Categories are fetched through the API and shown reversed, so spinner positions no
        // longer match the server's order.
        form.showCategoryList(NetworkModule().provideApiService().getCalenderEntryCategoryList(AppHelper.AVAILABILITY).blockingFirst().reversed())
        val spinner = form.findViewById<Spinner>(R.id.sp_choose_category)
        // Selects by label; first throws if no item reads as the want_to_work string.
        spinner.setSelection((0 until spinner.count).first { spinner.adapter.getItem(it) == home.getString(R.string.want_to_work) })
        form.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        Phone.run(form, 4.0) { it.isFinishing }
        val wantToWork = ServerRows.rows("calendar_categories").first { it.get("name").asString == "Want to work" }
        // The saved category must be the id of the category named Want to work, so it has to come
        // from the picked item, not its position.
        assertEquals(wantToWork.get("id").asInt, ServerRows.rows("calendar_entries").last().get("category_id").asInt)
    }

    @Test
    fun savingAnAvailabilityBeforeItsCategoriesHaveComeDoesNotCrash() {
        val (home, calendar) = calendar()
        dayOrWeek(home, calendar) { it.events.isNotEmpty() }
        // With no active network, the form opens before its categories can load.
        shadowOf(home.application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The condition always holds, so the form is used as soon as it is in front.
        val form = availabilityForm(home) { true }
        val before = ServerRows.rows("calendar_entries").size
        // A tap handler's exception reaches the main thread's handler, which ends the app on a phone
        val crashes = ArrayList<Throwable>()
        // Set on the thread that runs the test and the clicks, and cleared in finally so it can't
        // catch errors of later tests.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            form.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
            Phone.run(form, 0.5)
        } finally {
            Thread.currentThread().uncaughtExceptionHandler = null
        }
        assertEquals(listOf<Throwable>(), crashes)
        // Besides not crashing, the form stays open and writes no entry row.
        assertFalse(form.isFinishing)
        assertEquals(before, ServerRows.rows("calendar_entries").size)
    }
}
