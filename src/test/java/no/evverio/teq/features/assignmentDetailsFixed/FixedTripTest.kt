package no.evverio.teq.features.assignmentDetailsFixed

import android.Manifest
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.features.assignment.AssignmentFragment
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.createLoginRequestBody
import no.evverio.teq.networkIO.createNormalTripActionRequestBody
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.setUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.ServerRows

/**
 * The fixed trip screen (jobs F1–F4), opened from the assignment list or a link and driven by its
 * buttons against the stand-in server. Each test uses its own seed trip: F-103 (waiting, in an
 * hour and a half), F-106 (finished), F-110 (pending, in three days), F-115 (pending, due now), F-116
 * (waiting, due now).
 */
@RunWith(RobolectricTestRunner::class)
class FixedTripTest {

    private val played = ArrayList<ShadowMediaPlayer>()

    @Before
    fun phone() {
        StubBackend.server
        // The host's part: location granted, a GPS fix, and audio the media player can prepare.
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 59.9345; longitude = 10.8420; time = System.currentTimeMillis()
        })
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> played.add(shadow) }
    }

    /** Logged in as the login screen leaves it, then started from the launcher or from [link]. */
    private fun start(link: Uri? = null): FragmentActivity {
        val api = NetworkModule().provideApiService()
        val company = api.getCompanyList().blockingFirst().first { it.name == StubBackend.COMPANY }
        setUserSession(api.getLoginResponse(company.dbName, createLoginRequestBody(StubBackend.USER, StubBackend.PASSWORD)).blockingFirst())
        val front = Phone.run(Phone.launch(link), 10.0) { if (link == null) it is HomeActivity else it is FixedAssignmentDetailsActivity }
        return loaded(front)
    }

    private fun link(id: Int) = Uri.parse("https://teq.page.link/demo/fixed/$id")

    /**
     * Taps the details icon of the row showing [shift] in the first of the tabs new, today and
     * upcoming that lists it (a trip due soon falls after midnight late in the day).
     */
    private fun openFromTabs(home: FragmentActivity, shift: String): FragmentActivity {
        val tabs = home.supportFragmentManager.fragments.first { it is AssignmentFragment }
        for (position in 0..2) {
            home.findViewById<ViewPager>(R.id.viewPager).currentItem = position
            val tab = tabs.childFragmentManager.fragments.first { it.arguments?.getInt("tab_position") == position }
            val list = tab.requireView().findViewById<RecyclerView>(R.id.rv_assignment_list)
            Phone.run(home, 5.0) { (list.adapter?.itemCount ?: 0) > 0 }
            for (p in 0 until (list.adapter?.itemCount ?: 0)) {
                list.scrollToPosition(p)
                Phone.run(home, 0.1)
                val row = list.findViewHolderForAdapterPosition(p)?.itemView ?: continue
                if (row.findViewById<TextView>(R.id.tv_shift_trip).text.toString() == shift) {
                    row.findViewById<View>(R.id.iv_assignment_details).performClick()
                    return loaded(Phone.run(home, 5.0) { it is FixedAssignmentDetailsActivity })
                }
            }
        }
        throw AssertionError("No row for $shift in the tabs new, today and upcoming")
    }

    private fun loaded(front: Activity): FragmentActivity {
        if (front is FixedAssignmentDetailsActivity)
            Phone.run(front, 5.0) { text(it, R.id.tv_assignment_details_trip).isNotEmpty() }
        return front as FragmentActivity
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private val buttons = listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject,
            R.id.tv_assignment_details_trip_start, R.id.tv_individual_trip_start, R.id.tv_individual_trip_end,
            R.id.tv_back_to_garage, R.id.tv_reached_at_garage, R.id.tv_start_new_trip)

    private fun shownButtons(activity: Activity) = buttons.filter { shown(activity, it) }

    /** Taps [button] and runs until [next] holds for the screen in front (or [seconds] pass); returns that screen. */
    private fun tap(activity: FragmentActivity, button: Int, seconds: Double = 8.0, next: (Activity) -> Boolean): Activity {
        activity.findViewById<View>(button).performClick()
        return Phone.run(activity, seconds, next)
    }

    private fun dialog(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Types [input] into the open input dialog [tag] and taps its OK. */
    private fun answer(activity: FragmentActivity, tag: String, input: String) {
        Phone.run(activity, 5.0) { dialog(activity, tag)?.view != null }
        val view = dialog(activity, tag)!!.requireView()
        view.findViewById<TextView>(R.id.confirm_dialog_input).text = input
        view.findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
    }

    private fun server(id: Int): AssignmentDetailsModel =
            NetworkModule().provideApiService().getAssignmentDetailsByTripId(id, "fixed").blockingFirst()

    /** Asserts the last media player was given [name] of the stand-in server's audio files and started. */
    private fun assertPlayed(name: String) {
        assertEquals(DataSource.toDataSource(StubBackend.server.url() + "/files/audio/" + name), played.last().dataSource)
        assertTrue(played.last().state in listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
    }

    @Test
    fun f1_openFromTheListAndFromALinkShowsThePassengerTripsAndTheFinishedOnes() {
        val screen = openFromTabs(start(), "Line 31")
        assertEquals("F-103", text(screen, R.id.tv_assignment_details_trip))
        assertEquals("School route, three legs", text(screen, R.id.tv_fixed_assignment_shift))
        assertEquals("Bus 1042", text(screen, R.id.tv_assignment_details_bus_number))
        assertEquals(screen.getString(R.string.message_trip_accept), text(screen, R.id.tv_assignment_details_trip_status))
        assertEquals(listOf(R.id.tv_assignment_details_trip_start), shownButtons(screen))
        val rows = screen.findViewById<RecyclerView>(R.id.rv_fixed_assignment_data_list)
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals("Furuset skole", text(rows.getChildAt(0), R.id.tv_address_to))
        assertFalse(shown(screen, R.id.tv_finished_trip_list))

        val finished = start(link(106))
        assertEquals("F-106", text(finished, R.id.tv_assignment_details_trip))
        assertEquals(finished.getString(R.string.message_trip_complete), text(finished, R.id.tv_assignment_details_trip_status))
        assertEquals(emptyList<Int>(), shownButtons(finished))
        assertEquals(0, finished.findViewById<RecyclerView>(R.id.rv_fixed_assignment_data_list).adapter!!.itemCount)
        tap(finished, R.id.tv_finished_trip_list, 2.0) { dialog(finished, "finished-trip-list")?.view != null }
        val list = dialog(finished, "finished-trip-list")!!.requireView().findViewById<RecyclerView>(R.id.rv_finished_trip_list)
        Phone.run(finished, 1.0) { list.childCount == 2 }
        assertEquals(listOf("Furuset skole", "Alnabru"), (0 until 2).map { text(list.getChildAt(it), R.id.tv_address_to) })
    }

    @Test
    fun f2_rejectWithARemarkClosesTheScreen() {
        val screen = start(link(110))
        assertEquals(listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject), shownButtons(screen))
        screen.findViewById<View>(R.id.tv_assignment_details_trip_reject).performClick()
        answer(screen, "reject-reason", "Doctor appointment")
        Phone.run(screen, 8.0) { it.isFinishing }
        assertTrue(screen.isFinishing)
        assertEquals("rejected", server(110).tripStatus)
    }

    @Test
    fun f3_startMoreThanAQuarterEarlyIsRefused() {
        val screen = start(link(103))
        tap(screen, R.id.tv_assignment_details_trip_start) { dialog(screen, "warning-dialog")?.view != null }
        val message = text(dialog(screen, "warning-dialog")!!.requireView(), R.id.tv_dialog_warning_message)
        assertTrue(message, message.startsWith(screen.getString(R.string.sorry_you_can_start_this_trip_after)))
        assertEquals("waiting", server(103).tripStatus)
        assertEquals(listOf(R.id.tv_assignment_details_trip_start), shownButtons(screen))
    }

    @Test
    fun f2_f3_f4_acceptStartEachPassengerTripWithAudioThenGarage() {
        var screen = openFromTabs(start(), "Line 33")
        assertEquals("F-115", text(screen, R.id.tv_assignment_details_trip))

        tap(screen, R.id.tv_assignment_details_trip_accept) { shown(it, R.id.tv_assignment_details_trip_start) }
        assertEquals("waiting", server(115).tripStatus)

        tap(screen, R.id.tv_assignment_details_trip_start) { shown(it, R.id.tv_individual_trip_start) }
        assertEquals("running" to "started", server(115).let { it.tripStatus to it.tourStatus })

        // First passenger trip: its start audio plays; the start also reports the customer picked up
        tap(screen, R.id.tv_individual_trip_start) { dialog(screen as FragmentActivity, "passenger-number") != null }
        answer(screen, "passenger-number", "12")
        Phone.run(screen, 8.0) { shown(it, R.id.tv_individual_trip_end) }
        assertPlayed("331_1.wav")
        server(115).let {
            assertEquals("pickedupcustomer", it.tourStatus)
            assertEquals("trip-started" to 12, it.detailsList[0].status to it.detailsList[0].pax)
        }
        assertEquals(listOf(R.id.tv_individual_trip_end), shownButtons(screen))

        tap(screen, R.id.tv_individual_trip_end) { shown(it, R.id.tv_individual_trip_start) }
        assertEquals("trip-closed", server(115).detailsList[0].status)
        assertTrue(shown(screen, R.id.tv_finished_trip_list))

        // Last passenger trip: its end audio plays; the end also reports the destination reached
        tap(screen, R.id.tv_individual_trip_start) { dialog(screen as FragmentActivity, "passenger-number") != null }
        answer(screen, "passenger-number", "9")
        Phone.run(screen, 8.0) { shown(it, R.id.tv_individual_trip_end) }
        assertEquals("trip-started", server(115).detailsList[1].status)
        tap(screen, R.id.tv_individual_trip_end) { shown(it, R.id.tv_back_to_garage) }
        assertPlayed("332_2.wav")
        server(115).let {
            assertEquals("reachedatdestination", it.tourStatus)
            assertEquals("trip-closed", it.detailsList[1].status)
        }

        tap(screen, R.id.tv_back_to_garage) { shown(it, R.id.tv_reached_at_garage) }
        assertEquals("backtogarage", server(115).tourStatus)
        assertEquals(listOf(R.id.tv_reached_at_garage), shownButtons(screen))

        val home = tap(screen, R.id.tv_reached_at_garage) { it is HomeActivity } as FragmentActivity
        assertEquals("closed" to "reachedatgarage", server(115).let { it.tripStatus to it.tourStatus })
        Phone.run(home, 2.0)
        assertTrue(home.supportFragmentManager.fragments.any { it is TimeSheetFragment })
    }

    @Test
    fun f4_aStaleStepIsNotSentANonNumberIsRefusedThenStartNextTripClosesThisTripAndOpensTheNext() {
        ServerRows.leavesSoonToday(102)
        val screen = start(link(116))
        // Started meanwhile from elsewhere: the screen's start is not sent; it warns and shows the server's state
        NetworkModule().provideApiService().requestTripAction(createNormalTripActionRequestBody(116, "fixed", "started", Date(),
                Location("office"))).blockingFirst()
        tap(screen, R.id.tv_assignment_details_trip_start) { dialog(screen, "warning-dialog")?.view != null }
        assertEquals(screen.getString(R.string.your_trip_start_or_update),
                text(dialog(screen, "warning-dialog")!!.requireView(), R.id.tv_dialog_warning_message))
        assertEquals(listOf(R.id.tv_individual_trip_start), shownButtons(screen))

        tap(screen, R.id.tv_individual_trip_start) { dialog(screen, "passenger-number") != null }
        answer(screen, "passenger-number", "many")
        Phone.run(screen, 1.0)
        assertEquals(screen.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast())
        assertEquals("", server(116).detailsList[0].status)

        tap(screen, R.id.tv_individual_trip_start) { dialog(screen, "passenger-number")?.view != null }
        answer(screen, "passenger-number", "3")
        Phone.run(screen, 8.0) { shown(it, R.id.tv_individual_trip_end) }
        tap(screen, R.id.tv_individual_trip_end) { shown(it, R.id.tv_start_new_trip) }
        assertEquals(listOf(R.id.tv_back_to_garage, R.id.tv_start_new_trip), shownButtons(screen))

        val next = tap(screen, R.id.tv_start_new_trip, 10.0) { it !== screen }
        assertEquals("closed" to "reachedatgarage", server(116).let { it.tripStatus to it.tourStatus })
        assertTrue(next is FixedAssignmentDetailsActivity || next is AssignmentDetailsNormalActivity)
        assertNotEquals(116, next.intent.getIntExtra(AppHelper.TRIP_ID, 0))
        assertTrue(screen.isFinishing)
    }
}
