/*
 * Exercises the normal trip details screen under Robolectric: each test logs in as Kari and opens
 * a seed trip from the assignment tabs, then acts through taps, confirmation and remark dialogs.
 * Results are checked on screen (the set of visible buttons, the status text, toasts, dialog texts
 * and started intents) and in the trip row read back with server(id). Some tests first change the
 * server, either through ServerRows or by sending a step straight through the API service, to set
 * up an early start, a stale step or a next trip. Effects outside the app go through Robolectric
 * shadows: package manager entries, started intents, the download manager, location updates and
 * the RxJava error handler.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.app.Activity
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.model.LatLng
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import io.reactivex.plugins.RxJavaPlugins
import java.io.File
import java.util.Calendar
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.Driver.server
import no.evverio.teq.features.Driver.tap
import no.evverio.teq.features.Driver.text
import no.evverio.teq.features.assignmentDetailsNormal.Kari.buttons
import no.evverio.teq.features.assignmentDetailsNormal.Kari.ok
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity
import no.evverio.teq.features.handBook.HandbookFragment
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.networkIO.createNormalTripActionRequestBody
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowToast
import stubserver.ServerRows

/**
 * The normal trip screen and its trip state table, each from the login on, against
 * the stand-in server. Kari's seed trips: T-121 pending soon (bus available), T-122 running,
 * T-123 at its destination (T-129 re-planned to leave soon), T-124 picked up, T-125 pending, T-126 aborted (four
 * via points), T-127 an airport trip with everything filled in, T-113 waiting for hours, T-114 done.
 */
@RunWith(RobolectricTestRunner::class)
class NormalTripTest {

    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Throws ClassCastException if the trip opens some other screen.
     */
    private fun open(home: Activity, trip: String) = Kari.open(home, trip) as AssignmentDetailsNormalActivity

    /**
     * Null unless the activity is HomeActivity; otherwise the fragment that fills the home
     * container.
     */
    private fun homeTab(a: Activity) = (a as? HomeActivity)?.supportFragmentManager?.findFragmentById(R.id.layout_container_home)

    private fun timeSheetsOpen(a: Activity) = homeTab(a) is TimeSheetFragment

    /** Header, contact, comment, sign, planned/actual times, via points and the map. */
    @Test
    fun detailsShowTheTripItsTimesViaPointsAndMap() {
        // T-127 has every field filled in, so this one screen covers the header, contact, comment
        // and sign checks.
        val screen = open(Kari.home(), "T-127")
        assertTrue(Phone.texts(screen).containsAll(listOf("T-127", "Hotel Bristol", "14 pax", "SK4035", "Two guests need wheelchair help.")))
        // The driver comment is drawn in the red colour resource.
        assertEquals(screen.getColor(R.color.red), screen.findViewById<TextView>(R.id.tv_assignment_details_comment).currentTextColor)
        assertEquals("14:00", text(screen, R.id.tv_planned_withdraw_time))
        // The two time layouts swap: showing the actual times hides the planned ones.
        tap(screen, R.id.tv_assignment_details_show_actual_time, 0.2)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_actual_time).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.layout_planned_time).visibility)

        // The map must be ready by now; the route is the polyline whose points equal the three via
        // points, in order.
        val map = screen.googleMap!!
        val via = listOf(LatLng(59.9149, 10.7396), LatLng(59.9536, 11.0451), LatLng(60.1939, 11.1004))
        assertTrue(map.polylines.any { it.points == via })
        tap(screen, R.id.layout_column_1, 0.2)
        // After the first column is tapped, the newest marker stands at this position.
        assertEquals(LatLng(59.9345, 10.842), map.markers.last().position)
        // Tapping via row 2 moves the camera to the third via point once the looper has run.
        Phone.row(screen.findViewById(R.id.rv_via_point_list), 2).performClick()
        Phone.run(screen, 0.2)
        assertEquals(via[2], map.cameraPosition.target)

        tap(screen, R.id.tv_assignment_details_more_comments, 0.2)
        // The full comment opens in a dialog tagged comment_for_driver and shows the whole text.
        assertEquals("Two guests need wheelchair help.", (screen.supportFragmentManager.findFragmentByTag("comment_for_driver") as DialogFragment)
            .requireView().findViewById<TextView>(R.id.tv_dialog_warning_message).text.toString())
        // The sign opens DisplayAttachedFileActivity with the sign text in its "sign" extra.
        val sign = tap(screen, R.id.tv_assignment_details_sign, 3.0) { it is DisplayAttachedFileActivity }
        assertEquals("BRISTOL VIP", sign.intent.getStringExtra("sign"))
    }

    /** A two-stop trip with the bus kept (T-121) ends its via list with the end times, not the mid-trip ones. */
    @Test
    fun twoStopTripEndsWithTheEndTimes() {
        val screen = open(Kari.home(), "T-121")
        // Row 1 is the last of T-121's two stops, so its titles must be the destination and the
        // end arrival time.
        val last = Phone.row(screen.findViewById(R.id.rv_via_point_list), 1)
        assertEquals(listOf(screen.getString(R.string.to), screen.getString(R.string.end_arrive)),
            listOf(R.id.tv_via_point_title, R.id.tv_via_point_arrive_title).map { last.findViewById<TextView>(it).text.toString() })
    }

    /** The state table: which buttons and texts each trip status shows (running ones: the walks below). */
    @Test
    fun stateTableShowsTheButtonsOfEachTripStatus() {
        // One login serves all cases; each screen is finished before the next opens, so Kari.open
        // hands back the new screen.
        val home = Kari.home()
        val cases = listOf(
            Triple("T-127", setOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject), R.string.message_wait_for_confirm),
            Triple("T-113", setOf(R.id.tv_assignment_details_trip_start), R.string.message_trip_accept),
            Triple("T-114", emptySet(), R.string.message_trip_complete),
            Triple("T-126", emptySet(), R.string.message_trip_abort))
        for ((trip, shown, status) in cases) {
            val screen = open(home, trip)
            // The trip name in the message shows which case failed.
            assertEquals(trip, shown, buttons(screen))
            assertEquals(trip, screen.getString(status), text(screen, R.id.tv_assignment_details_trip_status))
            screen.finish()
        }
    }

    /** A pending trip (T-121, bus available) accepted, started and driven through every step. */
    @Test
    fun acceptStartAndEveryTourStepToReachedAtGarage() {
        var screen: Activity = open(Kari.home(), "T-121")
        // Accept asks for confirmation first; ok answers it and waits until start is the only
        // button.
        tap(screen, R.id.tv_assignment_details_trip_accept, 0.5)
        ok(screen) { buttons(it) == setOf(R.id.tv_assignment_details_trip_start) }
        assertEquals("waiting", server(121).tripStatus)

        // Each triple holds the button to tap, the tour status the server must then hold, and the
        // button that must appear next.
        val steps = listOf(
            Triple(R.id.tv_assignment_details_trip_start, "started", R.id.tv_arrive_to_customer),
            Triple(R.id.tv_arrive_to_customer, "arrivedtocustomer", R.id.tv_customer_picked_up),
            Triple(R.id.tv_customer_picked_up, "pickedupcustomer", R.id.tv_assignment_details_trip_mid_stop),
            Triple(R.id.tv_assignment_details_trip_mid_stop, "midstop", R.id.tv_assignment_details_trip_mid_start),
            Triple(R.id.tv_assignment_details_trip_mid_start, "midstart", R.id.tv_reached_destination),
            Triple(R.id.tv_reached_destination, "reachedatdestination", R.id.tv_back_to_garage),
            Triple(R.id.tv_back_to_garage, "backtogarage", R.id.tv_reached_at_garage))
        for ((button, tour, next) in steps) {
            screen = tap(screen, button, 0.5)
            val shows: (Activity) -> Boolean = { next in buttons(it) && server(121).tourStatus == tour }
            screen = when (button) {
                // These three steps ask for confirmation and mid stop asks for a remark (left
                // empty here); the rest send at once, so the test just waits.
                R.id.tv_assignment_details_trip_start, R.id.tv_arrive_to_customer, R.id.tv_customer_picked_up -> ok(screen, until = shows)
                R.id.tv_assignment_details_trip_mid_stop -> Driver.remark(screen, "mid-trip-stop", "", 10.0, shows)
                else -> Phone.run(screen, 10.0, shows)
            }
            // On a timeout, the message shows the tour step and the buttons that were visible.
            assertTrue("$tour: ${buttons(screen)}", shows(screen))
            // Every tour step keeps the trip itself running; only reached at garage closes it.
            assertEquals("running", server(121).tripStatus)
        }
        // The last step returns to home with the time sheets open.
        screen = tap(screen, R.id.tv_reached_at_garage, 10.0) { timeSheetsOpen(it) }
        assertTrue(timeSheetsOpen(screen))
        assertEquals("closed" to "reachedatgarage", server(121).let { it.tripStatus to it.tourStatus })
    }

    /** Reject asks for a remark (an empty one is refused), then the trip is rejected and the screen closes. */
    @Test
    fun rejectNeedsARemarkThenClosesTheScreen() {
        val screen = open(Kari.home(), "T-125")
        tap(screen, R.id.tv_assignment_details_trip_reject, 0.5)
        // An empty reject reason is refused with a toast, and the trip stays pending.
        Driver.remark(ok(screen, 0.5), "reject-reason", "", 1.0)
        assertEquals(screen.getString(R.string.please_enter_details), ShadowToast.getTextOfLatestToast())
        assertEquals("pending", server(125).tripStatus)

        tap(screen, R.id.tv_assignment_details_trip_reject, 0.5)
        // With a reason, the reject goes through and the screen finishes within 10 s.
        Driver.remark(ok(screen, 0.5), "reject-reason", "Sick child", 10.0) { it.isFinishing }
        assertTrue(screen.isFinishing)
        assertEquals("rejected", server(125).tripStatus)
    }

    /** Start is refused more than 15 minutes before the planned withdrawal, saying how long to wait (here exactly an hour). */
    @Test
    fun startTooEarlyIsRefused() {
        val home = Kari.home()
        // 3,630,000 ms puts the withdrawal one hour and 30 seconds ahead; the extra 30 seconds
        // leave room for the time the screen takes to open, and the message still reads 1 hour.
        ServerRows.replan(113, Date(System.currentTimeMillis() + 3630_000))
        val screen = open(home, "T-113")
        tap(screen, R.id.tv_assignment_details_trip_start, 0.5)
        // Confirms the start, then waits for the warning dialog.
        ok(screen, 10.0) { Kari.warning(it) != null }
        // The message is the refusal text, a space, the whole hours, a space and the hours word.
        assertEquals(screen.getString(R.string.sorry_you_can_start_this_trip_after) + " 1 " + screen.getString(R.string.hours), Kari.warning(screen))
        assertEquals(setOf(R.id.tv_assignment_details_trip_start), buttons(screen))
        assertEquals("waiting", server(113).tripStatus)
    }

    /** The server check: a step is not sent when the server's tour status moved on; the screen shows the server's state. */
    @Test
    fun aStepIsRefusedWhenTheServerMovedOn() {
        val screen = open(Kari.home(), "T-124")
        // T-124 has the customer picked up, so only abort and reached destination show.
        assertEquals(setOf(R.id.tv_assignment_details_trip_abort, R.id.tv_reached_destination), buttons(screen))
        val fix = Location("gps").apply { latitude = 59.8955; longitude = 10.6237 }
        // Sends reachedatdestination straight to the server with a fix and the employee id, so the
        // server is one step ahead of the open screen.
        NetworkModule().provideApiService().requestTripAction(createNormalTripActionRequestBody(124, "normal", "reachedatdestination",
            Date(), fix, "", null, null, getUserSession().employeeId)).blockingFirst()
        // Kept so the test can show that the later tap does not overwrite the arrival time.
        val arrived = server(124).actualEndArrivalTime

        // The tap finds the server already past this step: it warns and shows back to garage from
        // the server's state.
        tap(screen, R.id.tv_reached_destination, 10.0) { R.id.tv_back_to_garage in buttons(it) }
        assertEquals(screen.getString(R.string.your_trip_start_or_update), Kari.warning(screen))
        assertTrue(R.id.tv_back_to_garage in buttons(screen))
        assertEquals(arrived, server(124).actualEndArrivalTime)
    }

    /** Abort with a reason (a blank one sends nothing) closes the trip and opens the time sheets. */
    @Test
    fun abortWithAReasonOpensTimeSheets() {
        val screen = open(Kari.home(), "T-122")
        // T-122 is running, with only abort and arrive to customer offered.
        assertEquals(setOf(R.id.tv_assignment_details_trip_abort, R.id.tv_arrive_to_customer), buttons(screen))
        tap(screen, R.id.tv_assignment_details_trip_abort, 0.2)
        // A reason of spaces counts as blank and sends nothing, so the trip stays running.
        Driver.remark(screen, "abort-reason", "  ", 1.0)
        assertEquals("running", server(122).tripStatus)

        tap(screen, R.id.tv_assignment_details_trip_abort, 0.2)
        // A real reason closes the trip; the wait ends once home shows the time sheets.
        val front = Driver.remark(screen, "abort-reason", "Engine warning light", 10.0) { timeSheetsOpen(it) }
        assertTrue(timeSheetsOpen(front))
        assertEquals("closed" to "aborted", server(122).let { it.tripStatus to it.tourStatus })
    }

    /** At the destination the next trip is offered; starting it closes this trip and opens the next. */
    @Test
    fun startNextTripFinishesThisOneAndOpensTheNext() {
        // Re-plans T-129 to leave soon today, so T-123 offers it as the next trip.
        ServerRows.leavesSoonToday(129)
        val screen = open(Kari.home(), "T-123")
        // The offer can appear after the screen has loaded, so the test waits for it.
        Phone.run(screen, 5.0) { R.id.tv_start_new_trip in buttons(it) }
        assertEquals(setOf(R.id.tv_back_to_garage, R.id.tv_start_new_trip), buttons(screen))
        assertEquals(screen.getString(R.string.message_new_trip), text(screen, R.id.tv_assignment_details_trip_status))

        // Waits for a new front activity and casts it to the normal screen.
        val next = tap(screen, R.id.tv_start_new_trip, 10.0) { it !== screen } as AssignmentDetailsNormalActivity
        assertNotEquals(123, next.tripId)
        assertTrue(screen.isFinishing)
        assertEquals("closed" to "reachedatgarage", server(123).let { it.tripStatus to it.tourStatus })
    }

    /** Navigation hands the maps app the pick-up point or a chosen via point; calling hands Android the number. */
    @Test
    fun navigateAndCallHandIntentsToAndroid() {
        val home = Kari.home()
        var screen = open(home, "T-127")
        // No activity handles the navigation URI yet, so the app shows the no-map toast.
        tap(screen, R.id.tv_go_to_google_map, 0.5)
        assertEquals(screen.getString(R.string.message_map_not_found), ShadowToast.getTextOfLatestToast())

        val pm = shadowOf(app.packageManager)
        val maps = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        pm.addActivityIfNotPresent(maps)
        // Registers a maps activity for the google.navigation scheme and a dialer for tel with
        // ACTION_CALL, so the app's intents resolve from now on.
        pm.addIntentFilterForActivity(maps, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("google.navigation") })
        val dialer = ComponentName("com.android.dialer", "com.android.dialer.CallActivity")
        pm.addActivityIfNotPresent(dialer)
        pm.addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_CALL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })

        screen.findViewById<View>(R.id.tv_go_to_google_map).performClick()
        // With only a pick-up point, navigation goes straight to it; these are the same
        // coordinates as the first via point in the details test.
        assertEquals(Uri.parse("google.navigation:q=59.9149,10.7396"), Kari.awaitIntent(screen)!!.data)
        screen.findViewById<View>(R.id.tv_assignment_details_customer_mobile).performClick()
        // The dialer gets ACTION_CALL and the number exactly as the app builds it, including the
        // space after tel:.
        Kari.awaitIntent(screen)!!.let { assertEquals(Intent.ACTION_CALL to "tel: +47 933 33 333", it.action to it.data.toString()) }

        screen.finish()
        screen = open(home, "T-126")
        tap(screen, R.id.tv_go_to_google_map, 0.5)
        val choose = screen.supportFragmentManager.findFragmentByTag("select_via_point") as DialogFragment
        val points = choose.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_dialog_select_via_point)
        // Of T-126's via points, the choice dialog lists two; tapping row 1 sends navigation to
        // that point.
        assertEquals(2, points.adapter!!.itemCount)
        Phone.row(points, 1).performClick()
        assertEquals(Uri.parse("google.navigation:q=59.9262,10.7763"), Kari.awaitIntent(screen)!!.data)
    }

    /** Attachment 1 comes inline and opens; attachment 2 goes to Android's download manager, opened when it completes. */
    @Test
    fun attachmentsAreSavedAndOpened() {
        val screen = open(Kari.home(), "T-127")
        screen.findViewById<View>(R.id.layout_assignment_attached_1).performClick()
        // The app opens the file through a chooser; the intent it wraps, in EXTRA_INTENT, carries
        // the PDF type.
        val pdf = Kari.awaitIntent(screen)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", pdf.type)
        // The inline attachment is written to Downloads as guest-list.pdf, and its content starts
        // with the PDF signature.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "guest-list.pdf").readText().startsWith("%PDF"))

        tap(screen, R.id.layout_assignment_attached_2, 5.0)
        // Queries every download; moveToFirst is true only if at least one was enqueued.
        val download = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query())
        assertTrue(download.moveToFirst())
        // The download's source URI ends in the file name, and its target is the Download folder.
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)).endsWith("/pickup-notes.txt"))
        assertTrue(download.getString(download.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)).endsWith("/Download/pickup-notes.txt"))
        // the receiver that opens the file listens for the download manager's completion broadcast
        assertTrue(shadowOf(app).registeredReceivers.any {
            // The receiver is registered for the completion broadcast, so the file can be opened
            // once the download is done.
            it.broadcastReceiver is DownloadCompleteBroadcastReceiver && it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        })
    }

    /** Flight details from the flight feed; at an airport without the flight, the unavailable text. */
    @Test
    fun flightDetailsComeFromTheFlightFeed() {
        val screen = open(Kari.home(), "T-127")
        tap(screen, R.id.tv_assignment_details_flight, 0.2)
        val flight = screen.supportFragmentManager.findFragmentByTag("flight-details") as DialogFragment
        val airports = flight.requireView().findViewById<Spinner>(R.id.sp_airport_selection)
        // The airport list arrives from the feed, so the test waits until the spinner has an
        // adapter.
        Phone.run(screen, 5.0) { airports.adapter != null }
        val names = (0 until airports.adapter.count).map { airports.adapter.getItem(it).toString() }
        airports.setSelection(names.indexOf("Oslo Gardermoen"))
        flight.requireView().findViewById<View>(R.id.tv_airport_submit).performClick()
        // For the chosen airport the flight is found: the airline layout shows, the unavailable
        // text stays gone and the flight type reads domestic.
        Phone.run(screen, 5.0) { flight.requireView().findViewById<View>(R.id.layout_flight_airline).visibility == View.VISIBLE }
        assertEquals(View.GONE, flight.requireView().findViewById<View>(R.id.tv_flight_details_unavailable).visibility)
        assertEquals(screen.getString(R.string.domestic), flight.requireView().findViewById<TextView>(R.id.tv_flight_type).text.toString())

        // The dialog is dismissed and opened again, so the second query starts from a new
        // instance.
        flight.dismiss()
        tap(screen, R.id.tv_assignment_details_flight, 0.2)
        val again = screen.supportFragmentManager.findFragmentByTag("flight-details") as DialogFragment
        val spinner = again.requireView().findViewById<Spinner>(R.id.sp_airport_selection)
        Phone.run(screen, 5.0) { spinner.adapter != null }
        spinner.setSelection(names.indexOf("Bergen Flesland"))
        again.requireView().findViewById<View>(R.id.tv_airport_submit).performClick()
        // At an airport without this flight, the unavailable text shows.
        Phone.run(screen, 5.0) { again.requireView().findViewById<View>(R.id.tv_flight_details_unavailable).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, again.requireView().findViewById<View>(R.id.tv_flight_details_unavailable).visibility)
    }

    /** The flight dialog closed before the airport list or the flight comes back; the answer then crashes nothing. */
    @Test
    fun flightDialogClosedBeforeTheAirportsArrive() {
        val crashes = ArrayList<Throwable>()
        // Errors RxJava cannot deliver are collected here, so a late answer to a closed dialog
        // that fails shows up as an entry instead of passing unseen.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val screen = open(Kari.home(), "T-127")
            val fragments = screen.supportFragmentManager
            screen.findViewById<View>(R.id.tv_assignment_details_flight).performClick()
            // the tap runs only until the dialog has asked for the airports
            repeat(20) { if (fragments.findFragmentByTag("flight-details")?.view == null) shadowOf(Looper.getMainLooper()).runOneTask() }
            val flight = fragments.findFragmentByTag("flight-details") as FlightDetailsFragment
            flight.dismiss()
            // Makes the dismiss take effect now rather than on a later looper pass.
            fragments.executePendingTransactions()
            // Waits for the dialog's alertDialog to close, then expects no collected errors.
            Phone.run(screen, 5.0) { !flight.alertDialog.isShowing }
            assertEquals(emptyList<Throwable>(), crashes)

            tap(screen, R.id.tv_assignment_details_flight, 0.2)
            val again = fragments.findFragmentByTag("flight-details") as FlightDetailsFragment
            Phone.run(screen, 5.0) { again.requireView().findViewById<Spinner>(R.id.sp_airport_selection).adapter != null }
            again.requireView().findViewById<View>(R.id.tv_airport_submit).performClick()
            // the tap runs only until the flight has been asked for
            repeat(20) { if (!again.alertDialog.isShowing) shadowOf(Looper.getMainLooper()).runOneTask() }
            again.dismiss()
            fragments.executePendingTransactions()
            Phone.run(screen, 2.0)
            assertFalse(again.alertDialog.isShowing)
        } finally {
            // Resets in finally so the collecting handler does not carry over into other tests.
            RxJavaPlugins.reset()
        }
    }

    /** A running trip's map follows the phone's position while the screen lives, and not once it is gone. */
    @Test
    fun aClosedRunningTripStopsFollowingThePhone() {
        // Logs in through Driver.home rather than Kari.home and opens T-104.
        val screen = Kari.open(Driver.home(), "T-104") as AssignmentDetailsNormalActivity
        val here = LatLng(59.92, 10.76)
        // Sets the fix again on every pass until the location marker has moved to it.
        Phone.run(screen, 5.0) { Phone.gpsFix(here.latitude, here.longitude); screen.myLocationMarker?.position == here }
        assertEquals(here, screen.myLocationMarker?.position)
        // Destroys the screen through instrumentation, so its lifecycle ends while the object can
        // still be read.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(screen)
        // a fix an hour later, past any update interval
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // 3,600,000,000,000 ns of elapsed realtime is 3600 s, one hour.
            latitude = 59.95; longitude = 10.8; time = System.currentTimeMillis(); elapsedRealtimeNanos = 3_600_000_000_000L
        })
        Phone.run(screen, 0.5)
        // The marker keeps its old position, so the destroyed screen no longer took the update.
        assertEquals(here, screen.myLocationMarker?.position)
    }

    /** A deviation from the trip with the picked time; empty description and future time refused. */
    @Test
    fun addDeviationSendsThePickedTime() {
        val screen = open(Kari.home(), "T-126")
        tap(screen, R.id.tv_add_deviation, 5.0) { screen.supportFragmentManager.findFragmentByTag("add-deviation") != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag("add-deviation") as DialogFragment
        val view = dialog.requireView()
        view.findViewById<View>(R.id.tv_add_deviation_dialog_submit).performClick()
        Phone.run(screen, 0.5)
        // Submitting with no description is refused with a toast.
        assertEquals(screen.getString(R.string.please_enter_deviation_comment), ShadowToast.getTextOfLatestToast())

        // Yesterday at 10:30; its seconds and milliseconds stay those of the moment it was built.
        val picked = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1); set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 30) }
        // Sets the date through the date picker's listener, then the time through the time picker
        // that follows it; both pickers are framework fragments, so they are found through
        // fragmentManager rather than supportFragmentManager.
        fun pick(day: Calendar, hour: Int, minute: Int) {
            view.findViewById<View>(R.id.tv_add_deviation_dialog_date).performClick()
            Phone.run(screen, 0.3)
            val date = screen.fragmentManager.findFragmentByTag("date_picker") as DatePickerDialog
            date.onDateSetListener.onDateSet(date, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
            Phone.run(screen, 0.3)
            (screen.fragmentManager.findFragmentByTag("time_picker") as TimePickerDialog).onTimeSetListener.onTimeSet(null, hour, minute, 0)
            Phone.run(screen, 0.3)
        }
        // One hour from now is in the future and is refused with a toast.
        val later = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        pick(later, later.get(Calendar.HOUR_OF_DAY), later.get(Calendar.MINUTE))
        assertEquals(screen.getString(R.string.message_future_time_not_allow), ShadowToast.getTextOfLatestToast())

        pick(picked, 10, 30)
        view.findViewById<EditText>(R.id.et_add_deviation_description).setText("Passenger left a bag")
        view.findViewById<View>(R.id.tv_add_deviation_dialog_submit).performClick()
        Phone.run(screen, 5.0) { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.deviation_created_successfully) }
        assertEquals(screen.getString(R.string.deviation_created_successfully), ShadowToast.getTextOfLatestToast())
        // Reads back at most 50 deviations of page 1 and picks the one with this description.
        val sent = NetworkModule().provideApiService().getDeviationList("all", 1, 50).blockingFirst().items.first { it.description == "Passenger left a bag" }
        // Compared in whole minutes, because the sent time has zero seconds while picked keeps the
        // seconds of now; for example, 10:30:42 and 10:30:00 are both minute 10:30.
        assertEquals(picked.timeInMillis / 60000, sent.dateOfEvent!!.time / 60000)
    }

    /** The details as a PDF in Downloads, offered to a PDF viewer; its page is white down to the foot. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pdfExportWritesTheDetails() {
        val screen = open(Kari.home(), "T-127")
        screen.findViewById<View>(R.id.tv_assignment_details_pdf).performClick()
        // Waits up to 15 s, because the PDF is rendered before the chooser starts.
        val chooser = Kari.awaitIntent(screen, 15.0)!!
        assertEquals("application/pdf", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.type)
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "T-127.pdf").readBytes()
        assertEquals("%PDF", String(pdf, 0, 4))
        // The page is the JPEG the PDF holds; below the first screenful it stays white
        val jpeg = (0 until pdf.size - 2).first { pdf[it] == 0xFF.toByte() && pdf[it + 1] == 0xD8.toByte() && pdf[it + 2] == 0xFF.toByte() }
        val page = BitmapFactory.decodeByteArray(pdf, jpeg, pdf.size - jpeg)
        // The page is taller than the window, so it holds the whole scrolled details, not only one
        // screenful.
        assertTrue(page.height > screen.window.decorView.height)
        // The bottom-left pixel of the page is white.
        assertEquals(Color.WHITE, page.getPixel(0, page.height - 1))
    }

    /** The footer opens time sheets, handbook and news on the home screen. */
    @Test
    fun footerOpensTimeSheetsHandbookAndNews() {
        val screen = open(Kari.home(), "T-127")
        // Each footer tap returns to home, whose container then holds the matching fragment.
        assertTrue(homeTab(tap(screen, R.id.footer_layout_time_sheet, 5.0) { it is HomeActivity }) is TimeSheetFragment)
        assertTrue(homeTab(tap(screen, R.id.footer_layout_handbook, 5.0) { it is HomeActivity }) is HandbookFragment)
        // the news list itself is the news screen's job: here only where the footer sends the driver
        screen.findViewById<View>(R.id.footer_layout_news).performClick()
        val news = Kari.awaitIntent(screen)!!
        // The news intent targets HomeActivity with the news tab index as the menu position extra,
        // where -1 means the extra is missing.
        assertEquals(HomeActivity::class.java.name to AppHelper.NEWS_TAB, news.component!!.className to news.getIntExtra(AppHelper.MENU_POSTION_KEY, -1))
    }
}
