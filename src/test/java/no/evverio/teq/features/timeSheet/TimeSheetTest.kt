/*
 * Robolectric tests that drive the driver's time-sheet screens as a user would, then check both
 * the screen and the server. Each scenario except the adapter test starts in HomeActivity's
 * time-sheet tab through openTimeSheets, taps through Driver, and uses Phone.run to wait for a
 * view or activity state before asserting. entry finds a row in the live view tree by its
 * description. Creates, deletes, delay reasons and updates are read back through the API, with
 * serverEntries for the entry list and requestForTimeSheetDetails for one entry, so a change that
 * only reached the screen fails.
 */
package no.evverio.teq.features.timeSheet

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.BarChart
import java.util.Calendar
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.Driver.pickDateAndTime
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetActivity
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsActivity
import no.evverio.teq.features.timeSheet.displayLogList.LogListDialog
import no.evverio.teq.features.timeSheet.monthlyGraph.MonthlyGraphDialog
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.TimeSheetEntryModel
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The 3000dp-high screen lets the list lay out more rows at once; entry only finds rows whose
 * views exist in the window.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h3000dp")
class TimeSheetTest {

    /**
     * A getter, so each use builds a new NetworkModule and API service.
     */
    private val api get() = NetworkModule().provideApiService()

    /** The driver's entries this month and last, as the server holds them. */
    private fun serverEntries(): List<TimeSheetEntryModel> {
        val s = getUserSession()
        // First day of last month, at the current time of day; on 15 March at 10:00 this gives 1
        // February at 10:00.
        val from = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 1) }.time
        // Tomorrow at the current time, so entries made today fall inside the range.
        val to = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }.time
        // blockingFirst waits for the first response, and flatMap merges every group's entryList
        // into one list.
        return api.requestForTimeSheetData(s.baseUrl, s.username, s.password, "All", s.userId, s.employeeId,
                convertLocalDateToUtcString(from), convertLocalDateToUtcString(to), "All").blockingFirst().flatMap { it.entryList }
    }

    private fun openTimeSheets(): HomeActivity {
        val home = Driver.home()
        Driver.tap(home.findViewById<View>(R.id.footer_layout_time_sheet))
        // Returns once a row described "Waiting at hotel" is shown, so every caller starts with
        // the month's list loaded.
        Phone.run(home, 5.0) { entry(home, "Waiting at hotel") != null }
        return home
    }

    /** The entry row showing [description], if shown. */
    private fun entry(activity: Activity, description: String): View? {
        // Depth-first search from the decor view that returns the first match in child order; rows
        // not laid out have no view and give null.
        fun find(v: View): View? {
            // The description is read from inside the candidate row, so a description view
            // elsewhere on screen never matches.
            if (v.id == R.id.layout_time_sheet_entry && v.findViewById<TextView>(R.id.tv_time_sheet_entry_description).text == description) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i))?.let { return it }
            return null
        }
        return find(activity.window.decorView)
    }

    /**
     * The month's entries, previous/next month, refresh, the hours graph, an entry's log (also in a log
     * dialog rebuilt from its saved state) and deleting an entry.
     */
    @Test
    fun driverViewsMonthGraphLogAndDeletesAnEntry() {
        val home = openTimeSheets()
        // Kept to prove that going back and forward returns to the same month.
        val title = home.findViewById<TextView>(R.id.tv_time_sheet_date).text.toString()
        val cleaning = entry(home, "Interior cleaning")!!
        assertEquals("Manual", cleaning.findViewById<TextView>(R.id.tv_time_sheet_entry_reg).text)
        assertEquals("Cleaning", cleaning.findViewById<TextView>(R.id.tv_time_sheet_entry_cat).text)
        assertEquals("1:00", cleaning.findViewById<TextView>(R.id.tv_time_sheet_entry_time).text)

        Driver.tap(home.findViewById<View>(R.id.iv_time_sheet_previous_month))
        // The title change shows the previous month has loaded; the entry then must be absent,
        // since it belongs to the current month.
        Phone.run(home, 5.0) { home.findViewById<TextView>(R.id.tv_time_sheet_date).text != title }
        assertNull(entry(home, "Interior cleaning"))
        Driver.tap(home.findViewById<View>(R.id.iv_time_sheet_next_month))
        Phone.run(home, 5.0) { entry(home, "Interior cleaning") != null }
        assertEquals(title, home.findViewById<TextView>(R.id.tv_time_sheet_date).text.toString())
        Driver.pullToRefresh(home.findViewById(R.id.layout_refresh_time_sheet))
        // A fixed run with no condition, so the refresh has time to finish before the row is
        // checked again.
        Phone.run(home, 3.0)
        assertNotNull(entry(home, "Interior cleaning"))

        // The graph: total, ordinary, weekend, holiday, overtime, night shift and HR bars
        Driver.tap(home.findViewById<View>(R.id.iv_bar_chart))
        // Gives the graph dialog time to show before the fragments are searched.
        Phone.run(home, 0.5)
        // single fails unless exactly one graph dialog is open.
        val graph = home.supportFragmentManager.fragments.filterIsInstance<MonthlyGraphDialog>().single()
        // Each data set holds one bar, so its only entry's y is that bar's hours.
        val bars = graph.requireView().findViewById<BarChart>(R.id.bar_chart_monthly).data!!.dataSets.map { it.entries.single().y }
        assertEquals(7, bars.size)
        // The first bar must equal the sum of the other six within 0.01; for bars 8, 5, 1, 0, 2,
        // 0, 0, the total 8 equals 5+1+0+2+0+0.
        assertEquals(bars.drop(1).sum(), bars[0], 0.01f)
        // Without this, an all-zero graph would pass the sum check.
        assertTrue(bars[0] > 0)
        graph.dismiss()

        Driver.tap(entry(home, "Waiting at hotel")!!.findViewById<View>(R.id.tv_time_sheet_entry_log))
        Phone.run(home, 5.0) { home.supportFragmentManager.fragments.any { f -> f is LogListDialog } }
        val log = home.supportFragmentManager.fragments.filterIsInstance<LogListDialog>().single()
        // Lets the log list bind its rows before they are read.
        Phone.run(home, 0.3)
        // Exactly one log row, and it must mention the corrected end time.
        assertTrue(Driver.rows(log.requireView().findViewById(R.id.rv_log_list)).single().contains("Corrected end time"))
        val state = home.supportFragmentManager.saveFragmentInstanceState(log)
        log.dismiss()
        // The new dialog gets no arguments, only the saved state, so the log row below must come
        // back from what the first dialog saved.
        val rebuilt = LogListDialog().apply { setInitialSavedState(state) }
        rebuilt.show(home.supportFragmentManager, "log_list")
        Phone.run(home, 0.3)
        assertTrue(Driver.rows(rebuilt.requireView().findViewById(R.id.rv_log_list)).single().contains("Corrected end time"))
        rebuilt.dismiss()

        // An automatic entry cannot be deleted: its bin asks nothing
        Driver.tap(entry(home, "T-105")!!.findViewById<View>(R.id.iv_time_sheet_entry_delete))
        Phone.run(home, 0.3)
        // No "delete_warning" fragment means the tap on an automatic entry's bin was ignored.
        assertFalse(home.supportFragmentManager.fragments.any { it.tag == "delete_warning" })
        Driver.tap(entry(home, "Interior cleaning")!!.findViewById<View>(R.id.iv_time_sheet_entry_delete))
        Phone.run(home, 0.3)
        val confirm = home.supportFragmentManager.findFragmentByTag("delete_warning")!!
        Driver.tap(confirm.requireView().findViewById<View>(R.id.tv_delete_confirm))
        // Waits until the row leaves the list; the server is then checked too, so a row only
        // hidden on screen fails.
        Phone.run(home, 5.0) { entry(home, "Interior cleaning") == null }
        assertNull(entry(home, "Interior cleaning"))
        assertFalse(serverEntries().any { it.description == "Interior cleaning" })
    }

    /** A row that showed the driver's own entry, reused for another driver's entry, hides the edit icon again. */
    @Test
    fun aReusedRowHidesTheEditIconForAnotherDriversEntry() {
        // Opened first, so the home activity can serve as the context for the holder's parent.
        val home = Driver.home()
        val own = TimeSheetEntryModel().apply { driverId = getUserSession().employeeId }
        // The second entry's driverId differs from the session's employeeId by one, so it is
        // another driver's.
        val adapter = TimeSheetEntryAdapter(listOf(own, TimeSheetEntryModel().apply { driverId = own.driverId + 1 }))
        // The FrameLayout is only a parent for inflating the row; view type 0 is passed.
        val holder = adapter.onCreateViewHolder(FrameLayout(home), 0)
        adapter.onBindViewHolder(holder, 0)
        assertEquals(View.VISIBLE, holder.ivEdit.visibility)
        adapter.onBindViewHolder(holder, 1)
        // The same holder is bound again, so the bind must reset the icon to INVISIBLE rather than
        // only show it for the driver's own entries.
        assertEquals(View.INVISIBLE, holder.ivEdit.visibility)
    }

    /** The trip label follows the category, a trip picked under another category is not sent, and a fixed trip's time is created. */
    @Test
    fun driverCreatesAnEntryForAnUnsubmittedFixedTrip() {
        val home = openTimeSheets()
        Driver.tap(home.findViewById<View>(R.id.tv_time_sheet_create))
        // Phone.run's result is cast to the activity that met the condition, here the create
        // screen opened by the tap.
        val create = Phone.run(home, 5.0) { it is CreateTimeSheetActivity } as CreateTimeSheetActivity
        val category = create.findViewById<Spinner>(R.id.sp_entry_type)
        val trips = create.findViewById<Spinner>(R.id.sp_select_trip)
        val label = create.findViewById<View>(R.id.tv_trip_select_title)
        // Picks a category by its spinner position, then runs until the given condition holds; the
        // default condition holds at once.
        fun choose(position: Int, until: () -> Boolean = { true }) {
            category.setSelection(position)
            Phone.run(create, 5.0) { until() }
        }

        // Position 1 is the category whose first trip is F-106 and whose created entry has
        // category "FixedTime".
        choose(1) { create.tripDetailsModel != null }
        assertTrue(trips.selectedItem.toString().startsWith("F-106"))
        // Under category 4 the trip label is hidden.
        choose(4)
        assertEquals(View.GONE, label.visibility)
        // Back on Trip: the label returns, there is no trip to submit, and the fixed trip is not sent as one
        choose(0) { trips.selectedItem.toString() == "No trips to submit" }
        assertEquals(View.VISIBLE, label.visibility)
        Driver.tap(create.findViewById<View>(R.id.btn_time_sheet_submit))
        assertEquals("Select a trip first", ShadowToast.getTextOfLatestToast())
        // Gives any wrongly sent request time to reach the server before the list is read.
        Phone.run(create, 0.5)
        // Trip 106 was still the choice from category 1, so an entry for it here would mean the
        // old pick was sent.
        assertFalse(serverEntries().any { it.tripId == 106 })

        choose(1) { create.tripDetailsModel != null }
        create.findViewById<EditText>(R.id.et_time_sheet_create_comment).setText("Shift done")
        Driver.tap(create.findViewById<View>(R.id.btn_time_sheet_submit))
        Phone.run(create, 5.0) { create.isFinishing }
        assertTrue(create.isFinishing)
        // single also fails if the submit created the entry twice.
        val created = serverEntries().single { it.tripId == 106 }
        assertEquals("FixedTime", created.cat)
    }

    /** The create form's checks: no times, no description, a future end. */
    @Test
    fun createRefusesMissingTimesDescriptionAndFutureEnd() {
        val home = openTimeSheets()
        Driver.tap(home.findViewById<View>(R.id.tv_time_sheet_create))
        val create = Phone.run(home, 5.0) { it is CreateTimeSheetActivity } as CreateTimeSheetActivity
        // Category 5 is chosen with no times and no description, so the first submit hits the time
        // check.
        create.findViewById<Spinner>(R.id.sp_entry_type).setSelection(5)
        Phone.run(create, 0.5)
        val submit = create.findViewById<View>(R.id.btn_time_sheet_submit)
        Driver.tap(submit)
        assertEquals("Invalid time", ShadowToast.getTextOfLatestToast())

        Driver.tap(create.findViewById<View>(R.id.tv_create_time_sheet_time_from))
        // From now minus one day to now plus one day: the end lies in the future.
        pickDateAndTime(create, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) })
        Driver.tap(create.findViewById<View>(R.id.tv_create_time_sheet_time_to))
        pickDateAndTime(create, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) })
        Driver.tap(submit)
        assertEquals("Times in the future are not allowed", ShadowToast.getTextOfLatestToast())

        Driver.tap(create.findViewById<View>(R.id.tv_create_time_sheet_time_to))
        // With the end set to now, the times pass, so the next refusal comes from the missing
        // description; the times are therefore checked before the description.
        pickDateAndTime(create, Calendar.getInstance())
        Driver.tap(submit)
        assertEquals("A description is required", ShadowToast.getTextOfLatestToast())
        // After three refusals the screen is still open.
        assertFalse(create.isFinishing)
    }

    /** Planned, real and GPS times; the route on the map; a delay reason; a new payable end sent with update. */
    @Test
    fun driverReadsDetailsGivesADelayReasonAndUpdatesPayableTime() {
        val home = openTimeSheets()
        Driver.tap(entry(home, "T-107")!!.findViewById<View>(R.id.iv_time_sheet_entry_edit))
        // Waits up to the 8.0 passed for the details screen with the real withdrawal time filled
        // and the route drawn on the map.
        val details = Phone.run(home, 8.0) {
            it is TimeSheetDetailsActivity && it.findViewById<TextView>(R.id.tv_real_time_withdrawal).text.isNotEmpty()
                    && it.googleMap.polylines.isNotEmpty()
        } as TimeSheetDetailsActivity
        // The shown times are compared with the server's, formatted the same way in HH:mm.
        val server = api.requestForTimeSheetDetails(details.timeSheetId).blockingFirst()
        fun shown(id: Int) = details.findViewById<TextView>(id).text.toString()
        assertEquals(getStringFromDate(server.plannedWithdrawalTime, "HH:mm"), shown(R.id.tv_planned_time_withdrawal))
        assertEquals(getStringFromDate(server.actualWithdrawalTime, "HH:mm"), shown(R.id.tv_real_time_withdrawal))
        assertEquals(getStringFromDate(server.gpsDeliverTime, "HH:mm"), shown(R.id.tv_gps_time_deliver))
        // The stand-in's GPS times are the actual ones
        assertEquals(getStringFromDate(server.actualEndArriveTime, "HH:mm"), shown(R.id.tv_gps_time_end_arrive))
        // The route through three via points: drawn once, with a marker on each via point
        assertEquals(1, details.googleMap.polylines.size)
        // Titles are compared in order, so the via points must be marked in the route's order.
        assertEquals(listOf("Hotel Bristol", "Lillestrom stasjon", "Oslo Lufthavn Gardermoen"), details.googleMap.markers.map { it.title })

        // 20 minutes late at withdrawal: the reason goes to the server
        Driver.tap(details.findViewById<View>(R.id.tv_comment_withdrawal))
        // The reason dialog opened by the tap is the latest dialog.
        val reason: Dialog = ShadowDialog.getLatestDialog()
        reason.findViewById<CheckBox>(R.id.checkboxTraffic).isChecked = true
        reason.findViewById<EditText>(R.id.edittextComment).setText("Road works")
        Driver.tap(reason.findViewById<View>(R.id.btnSubmit))
        Phone.run(details, 5.0) { !reason.isShowing }
        // The withdrawal reason is read back from deviationA.
        val withdrawal = api.requestForTimeSheetDetails(details.timeSheetId).blockingFirst().deviationA!!
        assertTrue(withdrawal.isTraffic)
        assertEquals("Road works", withdrawal.comment)

        // A new payable end: today at the time the picker offers
        val end = details.findViewById<TextView>(R.id.tv_time_sheet_payable_end)
        // Kept to prove that the picker changed the shown end.
        val before = end.text.toString()
        Driver.tap(end)
        pickDateAndTime(details, Calendar.getInstance())
        assertNotEquals(before, end.text.toString())
        // The text before the first space is the date part, which must be today in dd/MM/yyyy.
        assertEquals(getStringFromDate(Date(), "dd/MM/yyyy"), end.text.toString().substringBefore(" "))
        Driver.tap(details.findViewById<View>(R.id.btn_time_sheet_update))
        Phone.run(details, 5.0) { details.isFinishing }
        val updated = api.requestForTimeSheetDetails(details.timeSheetId).blockingFirst()
        // Compared to the minute, in the screen's own dd/MM/yyyy HH:mm format.
        assertEquals(end.text.toString(), getStringFromDate(updated.payableEndTime, "dd/MM/yyyy HH:mm"))
    }

    /** A reason first tried for all deviations, then sent with the box unchecked, goes to the tapped point only. */
    @Test
    fun reasonSentAfterUncheckingAllDeviationsGoesToTheTappedPointOnly() {
        val home = openTimeSheets()
        Driver.tap(entry(home, "T-107")!!.findViewById<View>(R.id.iv_time_sheet_entry_edit))
        val details = Phone.run(home, 8.0) {
            it is TimeSheetDetailsActivity && it.findViewById<TextView>(R.id.tv_real_time_withdrawal).text.isNotEmpty()
        } as TimeSheetDetailsActivity
        Driver.tap(details.findViewById<View>(R.id.tv_comment_start_arrive))
        val reason: Dialog = ShadowDialog.getLatestDialog()
        val all = reason.findViewById<CheckBox>(R.id.checkboxAllDeviation)
        // With "all deviations" checked and no comment, the first submit must leave the dialog
        // open.
        all.isChecked = true
        Driver.tap(reason.findViewById<View>(R.id.btnSubmit))
        assertTrue(reason.isShowing)
        all.isChecked = false
        reason.findViewById<EditText>(R.id.edittextComment).setText("Bus was late")
        Driver.tap(reason.findViewById<View>(R.id.btnSubmit))
        Phone.run(details, 5.0) { !reason.isShowing }
        val server = api.requestForTimeSheetDetails(details.timeSheetId).blockingFirst()
        // deviationB1 gets the start-arrive reason, and deviationC1 stays null, so the earlier
        // checked box was not applied.
        assertEquals("Bus was late", server.deviationB1!!.comment)
        assertNull(server.deviationC1)
    }

    /** The details' update refuses a payable end before the start or in the future. */
    @Test
    fun updateRefusesEndBeforeStartAndFutureEnd() {
        val home = openTimeSheets()
        Driver.tap(entry(home, "T-105")!!.findViewById(R.id.iv_time_sheet_entry_edit))
        val details = Phone.run(home, 8.0) {
            it is TimeSheetDetailsActivity && it.findViewById<TextView>(R.id.tv_time_sheet_payable_end).text.isNotEmpty()
        } as TimeSheetDetailsActivity
        // Minus 20 days puts the end before the start ("Invalid time"); plus 1 day puts it in the
        // future.
        for ((days, message) in listOf(-20 to "Invalid time", 1 to "Times in the future are not allowed")) {
            Driver.tap(details.findViewById(R.id.tv_time_sheet_payable_end))
            pickDateAndTime(details, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) })
            Driver.tap(details.findViewById(R.id.btn_time_sheet_update))
            assertEquals(message, ShadowToast.getTextOfLatestToast())
        }
        // Neither refused update closes the screen.
        assertFalse(details.isFinishing)
    }
}
