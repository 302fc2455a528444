package no.evverio.teq.features.assignment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.assignmentDetailsNormal.Kari
import no.evverio.teq.utils.isSameDate
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.ServerRows

/** The assignment overview after Kari's login. */
@RunWith(RobolectricTestRunner::class)
class AssignmentListTest {

    /** The tabs new / today / upcoming, the rows, the "new" badge, and a reload on a push. */
    @Test
    fun tabsListTheTripsCountTheNewOnesAndReloadOnPush() {
        val home = Kari.home()
        val (new, today, upcoming) = listOf("new", "today", "upcoming").map { tab -> Kari.tabs(home).first { it.tabName == tab } }
        assertTrue(new.assignmentList.all { it.tripStatus == "pending" })
        assertTrue(new.assignmentList.map { it.name }.containsAll(listOf("T-127", "F-128")))
        assertTrue(upcoming.assignmentList.map { it.name }.containsAll(listOf("T-127", "F-128")))
        assertTrue(today.assignmentList.all { isSameDate(it.dateTimeWithdraw!!, Date()) })

        val rows = new.requireView().findViewById<RecyclerView>(R.id.rv_assignment_list)
        val row = Phone.row(rows, new.assignmentList.indexOfFirst { it.name == "T-127" })
        assertEquals("Hotel Bristol", row.findViewById<TextView>(R.id.tv_assignment_address_from).text.toString())
        assertEquals("Oslo Lufthavn Gardermoen", row.findViewById<TextView>(R.id.tv_assignment_address_to).text.toString())
        val menu = Phone.row(home.findViewById(R.id.rv_navigation_list), 0)
        assertEquals(new.assignmentList.size.toString(), menu.findViewById<TextView>(R.id.tv_notification_count).text.toString())

        // A push about a trip (FCM's data message) reaches the lists as EventBus 0: each tab reloads
        val shown = rows.adapter
        EventBus.getDefault().post(0)
        Phone.run(home, 5.0) { rows.adapter !== shown }
        assertNotSame(shown, rows.adapter)
    }

    /** The month view groups this month's trips by day, and the arrows page through months. */
    @Test
    fun monthViewGroupsTripsByDayAndPagesMonths() {
        val home = Kari.home()
        home.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        val month = Kari.month(home)
        Phone.run(home, 5.0) { month.assignmentDayList.isNotEmpty() }
        val label = month.requireView().findViewById<TextView>(R.id.tv_month)
        assertEquals(SimpleDateFormat("MMMM yyyy", Locale.US).format(Date()), label.text.toString())
        // One of Kari's trips this month as the server plans it (one due soon may fall in the next month late in its last day)
        val utc = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        val trip = ServerRows.rows("trips").first {
            it.get("driver").asInt == 10 && SimpleDateFormat("yyyy-MM").run { format(utc.parse(it.get("withdrawal_time").asString)!!) == format(Date()) }
        }.get("name").asString
        assertTrue(month.assignmentDayList.any { day -> day.assignmentList.any { it.name == trip } })
        month.assignmentDayList.forEach { day -> day.assignmentList.forEach { assertTrue(isSameDate(it.dateTimeWithdraw!!, day.date)) } }

        month.requireView().findViewById<View>(R.id.iv_previous_month).performClick()
        Phone.run(home, 5.0)
        assertNotEquals(SimpleDateFormat("MMMM yyyy", Locale.US).format(Date()), label.text.toString())
        assertTrue(month.assignmentDayList.none { day -> day.assignmentList.any { it.name == trip } })
        month.requireView().findViewById<View>(R.id.iv_next_month).performClick()
        Phone.run(home, 5.0) { month.assignmentDayList.isNotEmpty() }
        assertTrue(month.assignmentDayList.any { day -> day.assignmentList.any { it.name == trip } })
    }

    /** A row opens the normal or the fixed trip screen by the trip's type. */
    @Test
    fun aRowOpensTheScreenOfItsTripType() {
        val home = Kari.home()
        val normal = Kari.open(home, "T-127")
        assertTrue(normal is AssignmentDetailsNormalActivity)
        assertEquals("T-127", normal.intent.getStringExtra("trip_name"))
        normal.finish()
        val fixed = Kari.open(home, "F-128")
        assertTrue(fixed is FixedAssignmentDetailsActivity)
        assertEquals(128, fixed.intent.getIntExtra("trip_id", 0))
    }
}
