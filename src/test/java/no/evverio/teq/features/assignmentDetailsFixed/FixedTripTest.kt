/*
 * Drives the fixed trip details screen end to end under Robolectric, against the server rows the
 * tests read back with server(id, "fixed"). Each test logs in through Driver, reaches the screen
 * from the assignment tabs (open) or by launching a deep link (start), and then presses buttons
 * and answers dialogs through tap and remark. Both routes end in loaded, which waits for the trip
 * name to render before any assertion reads the views. The @Before hook gives the phone a GPS fix
 * and lets media players prepare; each player the app creates is collected in played, which
 * assertPlayed reads.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.app.Activity
import android.location.Location
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.customViews.IndividualFinishedTripDialog
import no.evverio.teq.features.Driver
import no.evverio.teq.features.assignmentDetailsNormal.Kari
import no.evverio.teq.features.Driver.remark
import no.evverio.teq.features.Driver.server
import no.evverio.teq.features.Driver.tap
import no.evverio.teq.features.Driver.text
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.networkIO.createNormalTripActionRequestBody
import no.evverio.teq.utils.AppHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.ServerRows

/**
 * The fixed trip screen, opened from the assignment list or a link and driven by its
 * buttons against the stand-in server. Each test uses its own seed trip: F-103 (waiting, in an
 * hour and a half), F-106 (finished), F-110 (pending, in three days), F-115 (pending, due now), F-116
 * (waiting, due now).
 */
@RunWith(RobolectricTestRunner::class)
class FixedTripTest {

    /**
     * Filled by the create listener set in phone(), in creation order; JUnit builds a new test
     * instance for each test, so the list starts empty every time, and assertPlayed looks only at
     * the last entry.
     */
    private val played = ArrayList<ShadowMediaPlayer>()

    @Before
    fun phone() {
        // The host's part: a GPS fix, and audio the media player can prepare.
        Phone.gpsFix(59.9345, 10.8420)
        // Every data source reports a 3000 ms duration and no preparation delay, so any audio URL
        // the app sets can be prepared and started.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(3000, 0) }
        // Keeps each player's shadow so assertPlayed can read its data source and state after the
        // app has started it.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played.add(shadow) }
    }

    /** Logged in through the login screen, then started again from [link] if given. */
    private fun start(link: Uri? = null): FragmentActivity {
        // The login always runs first; with a link, the launch below replaces the home screen as
        // the front activity.
        val home = Driver.home()
        // Waits up to 10 s for the fixed screen to come to the front, then hands the front
        // activity to loaded; if another screen is in front, loaded does not wait and the later
        // assertions fail on it.
        return loaded(if (link == null) home else Phone.run(Phone.launch(link), 10.0) { it is FixedAssignmentDetailsActivity })
    }

    /**
     * The trip id is the last path segment of the link, e.g. link(106) ends in /fixed/106.
     */
    private fun link(id: Int) = Uri.parse("https://teq.page.link/demo/fixed/$id")

    /** Opens [trip] from the assignment tabs once the app lists it there. */
    private fun open(home: FragmentActivity, trip: String): FragmentActivity {
        // The tab lists fill from the server after home appears, so this waits up to 10 s until
        // some tab lists a row named trip; without this wait Kari.open could miss the row.
        Phone.run(home, 10.0) { Kari.tabs(it).any { tab -> tab.assignmentList.any { it.name == trip } } }
        return loaded(Kari.open(home, trip))
    }

    private fun loaded(front: Activity): FragmentActivity {
        // Only the fixed screen is waited for, until its trip name view has text; any other
        // activity is passed on unchecked.
        if (front is FixedAssignmentDetailsActivity)
            Phone.run(front, 5.0) { text(it, R.id.tv_assignment_details_trip).isNotEmpty() }
        // Throws ClassCastException if the front activity is not a FragmentActivity.
        return front as FragmentActivity
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Only VISIBLE counts as shown, so both INVISIBLE and GONE count as hidden.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Every trip button the fixed screen has, in a set order; shownButtons keeps this order, so
     * expected lists must name the buttons in the same order.
     */
    private val buttons = listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject,
            R.id.tv_assignment_details_trip_start, R.id.tv_individual_trip_start, R.id.tv_individual_trip_end,
            R.id.tv_back_to_garage, R.id.tv_reached_at_garage, R.id.tv_start_new_trip)

    private fun shownButtons(activity: Activity) = buttons.filter { shown(activity, it) }

    /**
     * Null when no fragment has the tag; the cast throws if the tagged fragment is not a
     * DialogFragment.
     */
    private fun dialog(activity: FragmentActivity, tag: String) = activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    /** Asserts the last media player was given [name] of the stand-in server's audio files and started. */
    private fun assertPlayed(name: String) {
        // The expected source is the server base URL plus /files/audio/ plus the name, built into
        // the same DataSource key that the shadow records for the player.
        assertEquals(DataSource.toDataSource(StubBackend.server.url() + "/files/audio/" + name), played.last().dataSource)
        // Either state passes, because with a 3000 ms duration the playback may already have
        // completed by the time the looper has run.
        assertTrue(played.last().state in listOf(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED))
    }

    @Test
    fun f1_openFromTheListAndFromALinkShowsThePassengerTripsAndTheFinishedOnes() {
        // F-103 is waiting and due in about an hour and a half, so only start shows, its three
        // passenger trips are listed and the finished-trip link stays hidden.
        val screen = open(start(), "F-103")
        assertEquals("F-103", text(screen, R.id.tv_assignment_details_trip))
        assertEquals("School route, three legs", text(screen, R.id.tv_fixed_assignment_shift))
        assertEquals("Bus 1042", text(screen, R.id.tv_assignment_details_bus_number))
        assertEquals(screen.getString(R.string.message_trip_accept), text(screen, R.id.tv_assignment_details_trip_status))
        assertEquals(listOf(R.id.tv_assignment_details_trip_start), shownButtons(screen))
        val rows = screen.findViewById<RecyclerView>(R.id.rv_fixed_assignment_data_list)
        assertEquals(3, rows.adapter!!.itemCount)
        assertEquals("Furuset skole", text(rows.getChildAt(0), R.id.tv_address_to))
        assertFalse(shown(screen, R.id.tv_finished_trip_list))

        // A second login, then F-106 opened from its link; F-106 is finished, so it shows no
        // buttons and no open passenger trips.
        val finished = start(link(106))
        assertEquals("F-106", text(finished, R.id.tv_assignment_details_trip))
        assertEquals(finished.getString(R.string.message_trip_complete), text(finished, R.id.tv_assignment_details_trip_status))
        assertEquals(emptyList<Int>(), shownButtons(finished))
        assertEquals(0, finished.findViewById<RecyclerView>(R.id.rv_fixed_assignment_data_list).adapter!!.itemCount)
        // tap waits until the dialog fragment has a view, that is, until it has been created and
        // shown, before its list is read.
        tap(finished, R.id.tv_finished_trip_list, 2.0) { dialog(finished, "finished-trip-list")?.view != null }
        val list = dialog(finished, "finished-trip-list")!!.requireView().findViewById<RecyclerView>(R.id.rv_finished_trip_list)
        // childCount counts only rows that have been laid out, so the test waits for both finished
        // trips to be bound before it reads their texts.
        Phone.run(finished, 1.0) { list.childCount == 2 }
        assertEquals(listOf("Furuset skole", "Alnabru"), (0 until 2).map { text(list.getChildAt(it), R.id.tv_address_to) })

        // Rebuilt from its saved state, as after a rotation, the dialog shows the same rows
        val fragments = finished.supportFragmentManager
        // The state is saved before the dismiss and given to a new dialog under the same tag; the
        // count below then comes from that new instance, so the rows come back from saved state
        // alone.
        val state = fragments.saveFragmentInstanceState(dialog(finished, "finished-trip-list")!!)
        dialog(finished, "finished-trip-list")!!.dismiss()
        IndividualFinishedTripDialog().apply { setInitialSavedState(state) }.show(fragments, "finished-trip-list")
        // Runs the looper so the new dialog is created and its list is bound.
        Phone.run(finished, 1.0)
        assertEquals(2, dialog(finished, "finished-trip-list")!!.requireView().findViewById<RecyclerView>(R.id.rv_finished_trip_list).adapter!!.itemCount)
    }

    @Test
    fun f1_aLinkWithParametersAfterTheIdOpensItsTrip() {
        // The query string after the id must not change which trip opens.
        val screen = start(Uri.parse("https://teq.page.link/demo/fixed/106?utm_source=sms"))
        assertEquals("F-106", text(screen, R.id.tv_assignment_details_trip))
    }

    @Test
    fun f2_rejectWithARemarkClosesTheScreen() {
        val screen = start(link(110))
        // F-110 is pending, so it offers only accept and reject.
        assertEquals(listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject), shownButtons(screen))
        screen.findViewById<View>(R.id.tv_assignment_details_trip_reject).performClick()
        // Types the reason into the reject-reason dialog and waits up to 8 s for the screen to
        // finish.
        remark(screen, "reject-reason", "Doctor appointment", 8.0) { it.isFinishing }
        assertTrue(screen.isFinishing)
        // The server row shows that the reject was sent, not only that the screen closed.
        assertEquals("rejected", server(110, "fixed").tripStatus)
    }

    @Test
    fun f3_startMoreThanAQuarterEarlyIsRefused() {
        val screen = start(link(103))
        // F-103 is due in about 90 minutes, more than a quarter of an hour ahead, so start shows a
        // warning instead of sending the step.
        tap(screen, R.id.tv_assignment_details_trip_start, 8.0) { dialog(screen, "warning-dialog")?.view != null }
        val message = text(dialog(screen, "warning-dialog")!!.requireView(), R.id.tv_dialog_warning_message)
        // Only the prefix is checked, because the rest of the message names the wait, which
        // depends on the clock.
        assertTrue(message, message.startsWith(screen.getString(R.string.sorry_you_can_start_this_trip_after)))
        // The status stays waiting and start is still offered, so nothing reached the server.
        assertEquals("waiting", server(103, "fixed").tripStatus)
        assertEquals(listOf(R.id.tv_assignment_details_trip_start), shownButtons(screen))
    }

    @Test
    fun f2_f3_f4_acceptStartEachPassengerTripWithAudioThenGarage() {
        var screen = open(start(), "F-115")
        assertEquals("F-115", text(screen, R.id.tv_assignment_details_trip))

        // Accept turns pending F-115 into waiting, and the trip's start button then appears.
        tap(screen, R.id.tv_assignment_details_trip_accept, 8.0) { shown(it, R.id.tv_assignment_details_trip_start) }
        assertEquals("waiting", server(115, "fixed").tripStatus)

        // Start sets the trip to running and its tour to started, and offers the first passenger
        // trip's start.
        tap(screen, R.id.tv_assignment_details_trip_start, 8.0) { shown(it, R.id.tv_individual_trip_start) }
        assertEquals("running" to "started", server(115, "fixed").let { it.tripStatus to it.tourStatus })

        // First passenger trip: its start audio plays; the start also reports the customer picked up
        tap(screen, R.id.tv_individual_trip_start, 8.0) { dialog(screen as FragmentActivity, "passenger-number") != null }
        // The count 12 goes to the server with the first passenger trip's start; afterwards only
        // end is offered.
        remark(screen, "passenger-number", "12", 8.0) { shown(it, R.id.tv_individual_trip_end) }
        assertPlayed("331_1.wav")
        server(115, "fixed").let {
            assertEquals("pickedupcustomer", it.tourStatus)
            // detailsList has one entry per passenger trip; index 0 is the first, and it now
            // carries the count typed in.
            assertEquals("trip-started" to 12, it.detailsList[0].status to it.detailsList[0].pax)
        }
        assertEquals(listOf(R.id.tv_individual_trip_end), shownButtons(screen))

        // Ending the first passenger trip closes it and offers start again for the next one.
        tap(screen, R.id.tv_individual_trip_end, 8.0) { shown(it, R.id.tv_individual_trip_start) }
        assertEquals("trip-closed", server(115, "fixed").detailsList[0].status)
        // Now that one passenger trip is finished, the finished-trip list link appears.
        assertTrue(shown(screen, R.id.tv_finished_trip_list))

        // Last passenger trip: its end audio plays; the end also reports the destination reached
        tap(screen, R.id.tv_individual_trip_start, 8.0) { dialog(screen as FragmentActivity, "passenger-number") != null }
        remark(screen, "passenger-number", "9", 8.0) { shown(it, R.id.tv_individual_trip_end) }
        assertEquals("trip-started", server(115, "fixed").detailsList[1].status)
        // After the last passenger trip (index 1) ends, back to garage is offered instead of
        // another start.
        tap(screen, R.id.tv_individual_trip_end, 8.0) { shown(it, R.id.tv_back_to_garage) }
        assertPlayed("332_2.wav")
        server(115, "fixed").let {
            assertEquals("reachedatdestination", it.tourStatus)
            assertEquals("trip-closed", it.detailsList[1].status)
        }

        // Back to garage leaves reached at garage as the only button.
        tap(screen, R.id.tv_back_to_garage, 8.0) { shown(it, R.id.tv_reached_at_garage) }
        assertEquals("backtogarage", server(115, "fixed").tourStatus)
        assertEquals(listOf(R.id.tv_reached_at_garage), shownButtons(screen))

        // Reached at garage closes the trip and returns to home; the front activity is cast so its
        // fragments can be read.
        val home = tap(screen, R.id.tv_reached_at_garage, 8.0) { it is HomeActivity } as FragmentActivity
        assertEquals("closed" to "reachedatgarage", server(115, "fixed").let { it.tripStatus to it.tourStatus })
        // Gives the home screen time to show the time sheet fragment.
        Phone.run(home, 2.0)
        assertTrue(home.supportFragmentManager.fragments.any { it is TimeSheetFragment })
    }

    @Test
    fun f4_aStaleStepIsNotSentANonNumberIsRefusedThenStartNextTripClosesThisTripAndOpensTheNext() {
        // Re-plans trip 102 to leave soon today, so start new trip has a next trip to open.
        ServerRows.leavesSoonToday(102)
        val screen = start(link(116))
        // Started meanwhile from elsewhere: the screen's start is not sent; it warns and shows the server's state
        NetworkModule().provideApiService().requestTripAction(createNormalTripActionRequestBody(116, "fixed", "started", Date(),
                Location("office"))).blockingFirst()
        // The start was already sent straight through the API service above, so the server is
        // ahead of the screen: the tap brings a warning instead of a request, and the screen then
        // shows the server's state with the passenger trip start.
        tap(screen, R.id.tv_assignment_details_trip_start, 8.0) { dialog(screen, "warning-dialog")?.view != null }
        assertEquals(screen.getString(R.string.your_trip_start_or_update),
                text(dialog(screen, "warning-dialog")!!.requireView(), R.id.tv_dialog_warning_message))
        assertEquals(listOf(R.id.tv_individual_trip_start), shownButtons(screen))

        tap(screen, R.id.tv_individual_trip_start, 8.0) { dialog(screen, "passenger-number") != null }
        // "many" is not a number: a toast refuses it, and the call only runs the phone for 1 s
        // with no condition to wait for.
        remark(screen, "passenger-number", "many", 1.0)
        assertEquals(screen.getString(R.string.invalid_input), ShadowToast.getTextOfLatestToast())
        // The first passenger trip's status is still empty, so nothing was sent.
        assertEquals("", server(116, "fixed").detailsList[0].status)

        // This time the test waits for the dialog's view before typing into it.
        tap(screen, R.id.tv_individual_trip_start, 8.0) { dialog(screen, "passenger-number")?.view != null }
        remark(screen, "passenger-number", "3", 8.0) { shown(it, R.id.tv_individual_trip_end) }
        tap(screen, R.id.tv_individual_trip_end, 8.0) { shown(it, R.id.tv_start_new_trip) }
        // After this end, both back to garage and start new trip are offered, in the order of the
        // buttons list.
        assertEquals(listOf(R.id.tv_back_to_garage, R.id.tv_start_new_trip), shownButtons(screen))

        // Waits up to 10 s for any front activity other than this screen.
        val next = tap(screen, R.id.tv_start_new_trip, 10.0) { it !== screen }
        assertEquals("closed" to "reachedatgarage", server(116, "fixed").let { it.tripStatus to it.tourStatus })
        // The next trip may be fixed or normal, so either screen passes, as long as its trip id
        // extra is not 116 (0 when the extra is missing).
        assertTrue(next is FixedAssignmentDetailsActivity || next is AssignmentDetailsNormalActivity)
        assertNotEquals(116, next.intent.getIntExtra(AppHelper.TRIP_ID, 0))
        assertTrue(screen.isFinishing)
    }
}
