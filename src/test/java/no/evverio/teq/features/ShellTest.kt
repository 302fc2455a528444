/*
 * Robolectric tests that start the app from its launcher activity against the stub backend and
 * drive it through the Phone and Driver helpers. They cover start routing, login checks, the terms
 * dialog, trip links, the update prompt, the home drawer, logout, settings, the network banner and
 * handling of push messages. Tests share the app's stored session and preferences: most first call
 * Driver.home() to log in, then assert on what getUserSession() or other stored models hold.
 * Phone.run advances the looper until a predicate holds or a time limit passes, and every wait
 * below goes through it.
 */
package no.evverio.teq.features

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import no.evverio.teq.Phone
import no.evverio.teq.Phone.start
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.customViews.TermsAndConditionDialog
import no.evverio.teq.features.Driver.home
import no.evverio.teq.features.Driver.tap
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.getIsAgreed
import no.evverio.teq.utils.getUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The start, login and home shell, each run from SplashActivity. */
@RunWith(RobolectricTestRunner::class)
class ShellTest {

    /**
     * Runs before each test and only reads StubBackend.server, discarding the value, which is also
     * the first step of Driver.home.
     */
    @Before
    fun server() {
        StubBackend.server
    }

    @Test
    fun s1_startWithoutSessionShowsLoginAndStoresTheDefaultPosition() {
        // With no stored session the launcher routes to login, and by then the default latitude
        // must already be stored under AppHelper.gpsLastLat.
        val front = start()
        assertTrue(front is LoginActivity)
        assertEquals(AppHelper.defaultLat, PersistData.getStringData(front, AppHelper.gpsLastLat))
    }

    @Test
    fun s1_startWithStoredSessionShowsHome() {
        // Driver.home leaves a stored session, so the second start goes straight to home without
        // the login screen.
        home()
        val again = start()
        assertTrue(again is HomeActivity)
    }

    @Test
    fun s1_aSplashPausedAndResumedStillRoutesOn() {
        // A fresh Instrumentation pauses and resumes the splash before it has routed; the assert
        // then requires that within 6 seconds some other activity is in front.
        val splash = Phone.launch()
        android.app.Instrumentation().apply { callActivityOnPause(splash); callActivityOnResume(splash) }
        assertTrue(Phone.run(splash, 6.0) { it !is no.evverio.teq.SplashActivity } !is no.evverio.teq.SplashActivity)
    }

    @Test
    fun s2_loginChecksItsInputsThenStoresTheSessionAndOpensHome() {
        // The wait ends once the company spinner's adapter holds more than one entry, so the
        // company check below runs against a loaded list.
        val login = Phone.run(start(), 5.0) { it.findViewById<android.widget.Spinner>(R.id.sp_select_company).adapter.count > 1 }
        // The checks run in a fixed order: username, then password, then company. Each tap below
        // adds one more field, and the latest toast must name the next missing input.
        tap(login, R.id.btn_login)
        assertEquals(login.getString(R.string.enter_your_username), ShadowToast.getTextOfLatestToast())
        login.findViewById<TextView>(R.id.et_login_username).text = StubBackend.USER
        tap(login, R.id.btn_login)
        assertEquals(login.getString(R.string.enter_your_password), ShadowToast.getTextOfLatestToast())
        login.findViewById<TextView>(R.id.et_login_password).text = StubBackend.PASSWORD
        tap(login, R.id.btn_login)
        assertEquals(login.getString(R.string.select_your_bus_company), ShadowToast.getTextOfLatestToast())

        // Phone.login picks the company and submits, after which a non-empty token and the
        // database name of the chosen company must be stored.
        val front = Phone.login(login, StubBackend.COMPANY, StubBackend.USER, StubBackend.PASSWORD)
        assertTrue(front is HomeActivity)
        assertTrue(getUserSession().token.isNotEmpty())
        assertEquals("demo", getUserSession().databaseName)
    }

    @Test
    fun s3_termsShowUntilAgreedAndTheLinksOpenABrowser() {
        val login = start() as FragmentActivity
        // On a first start the terms dialog is shown under the tag "dialog"; agreeing must store
        // the flag and remove the fragment.
        val dialog = login.supportFragmentManager.findFragmentByTag("dialog") as TermsAndConditionDialog
        tap(dialog.requireView().findViewById<android.view.View>(R.id.btn_terms_agree))
        assertTrue(getIsAgreed())
        assertTrue(login.supportFragmentManager.findFragmentByTag("dialog") == null)

        val condition = login.findViewById<TextView>(R.id.tv_login_condition)
        // The condition text is a Spanned. Calling onClick on its first ClickableSpan does what
        // tapping the link does, and it must start ACTION_VIEW on the tnc_url string.
        val spans = (condition.text as android.text.Spanned).getSpans(0, condition.text.length, android.text.style.ClickableSpan::class.java)
        spans.first().onClick(condition)
        val browser = shadowOf(login).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(login.getString(R.string.tnc_url), browser.dataString)
    }

    @Test
    fun s6_homeStoresVehicleAndGreetsWithTheBusName() {
        val front = home()
        // myVehicleName is a top-level value that logging in sets; the welcome dialog shows the
        // same bus name.
        assertEquals("Bus 1042", myVehicleName)
        val welcome = front.supportFragmentManager.findFragmentByTag("welcome_dialog")
        assertNotNull(welcome)
        assertEquals("Bus 1042", welcome!!.requireView().findViewById<TextView>(R.id.tv_bus_name).text.toString())
    }

    /**
     * Peeks at the next started activity without taking it until its class matches [type] or 10
     * seconds pass, then takes and returns whatever is next.
     */
    private fun nextStarted(front: Activity, type: Class<*>): Intent {
        val app = shadowOf(front.application)
        Phone.run(front, 10.0) { app.peekNextStartedActivity()?.component?.className == type.name }
        return app.nextStartedActivity
    }

    @Test
    fun s4_aTripLinkOpensTheTripAndAnotherCompanysLinkAsksToLogIn() {
        home()
        val link = android.net.Uri.parse("https://teq.page.link/demo/normal/102")
        // The link passes through the launcher to HomeActivity, and the trip screen must then
        // start with the same Uri as its data.
        var front = Phone.run(Phone.launch(link), 6.0) { it is HomeActivity }
        val opened = nextStarted(front, no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity::class.java)
        assertEquals(link, opened.data)

        // Trip 501 only Partner Coach holds: the seed company's server knows no such trip
        front = Phone.run(Phone.launch(android.net.Uri.parse("https://teq.page.link/partner/normal/501")), 6.0) { it is HomeActivity }
        // A lambda rather than a value, because the shown-dialog list grows while the phone runs;
        // last() is the newest dialog.
        val shown = { org.robolectric.shadows.ShadowDialog.getShownDialogs().filterIsInstance<androidx.appcompat.app.AlertDialog>() }
        front = Phone.run(front, 4.0) { shown().isNotEmpty() }
        val dialog = shown().last()
        assertEquals(front.getString(R.string.company_login_required, "Partner Coach"),
            dialog.findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun s4_aTripLinkEndingInASlashOpensTheTrip() {
        home()
        // The trailing slash must not change which trip opens or the data handed on.
        val link = android.net.Uri.parse("https://teq.page.link/demo/normal/102/")
        val front = Phone.run(Phone.launch(link), 6.0) { it is HomeActivity }
        assertEquals(link, nextStarted(front, no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity::class.java).data)
    }

    @Test
    fun s5_aNewerVersionInFirestoreForcesTheUpdatePrompt() {
        // The update check reads this Firestore document. With the first value no "update"
        // fragment appears after a second; with the second value it does.
        val versions = com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("version_details").document("latest")
        versions.set(hashMapOf<String, Any>("version_code_android" to 2021021101L))
        var login = start() as FragmentActivity
        Phone.run(login, 1.0)
        assertTrue(login.supportFragmentManager.findFragmentByTag("update") == null)
        versions.set(hashMapOf<String, Any>("version_code_android" to 2099010101L))
        login = start() as FragmentActivity
        Phone.run(login, 1.0)
        assertNotNull(login.supportFragmentManager.findFragmentByTag("update"))
        // Deleting the document keeps the forced prompt out of later tests that share this store.
        versions.delete()
    }

    @Test
    fun s7_drawerOpensEachScreenShowsBadgeAndRatingAndBackTwiceLeaves() {
        val front = home()
        val rows = front.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_navigation_list)
        // mapOf keeps insertion order, so row 0 is opened last and the assignment screen stays in
        // front for the checks that follow.
        val screens = mapOf(1 to "HandbookFragment", 2 to "DeviationFragment", 3 to "NewsHomeFragment",
            4 to "CalendarFragment", 5 to "TimeSheetFragment", 6 to "SettingsFragment", 0 to "AssignmentFragment")
        for ((row, screen) in screens) {
            Driver.menu(front, row)
            assertEquals(screen, front.supportFragmentManager.findFragmentById(R.id.layout_container_home)!!.javaClass.simpleName)
        }
        Phone.run(front, 2.0)
        // Row 3 is the news row in the map above, and its badge must be visible with a count above
        // zero.
        val badge = Phone.row(rows, 3).findViewById<TextView>(R.id.tv_notification_count)
        assertEquals(android.view.View.VISIBLE, badge.visibility)
        assertTrue(badge.text.toString().toInt() > 0)
        val rating = front.findViewById<me.zhanghai.android.materialratingbar.MaterialRatingBar>(R.id.ratingBar)
        // The bar's rating must match the session's driverRating to within one step.
        assertEquals(getUserSession().driverRating.toFloat(), rating.rating, rating.stepSize)

        // The first back press must leave home open; only the second one finishes it.
        front.onBackPressed()
        assertTrue(!front.isFinishing)
        front.onBackPressed()
        assertTrue(front.isFinishing)
    }

    @Test
    fun s8_logOutClearsTheSessionButKeepsTheTermsAndAnyForbiddenAnswerSendsToLogin() {
        var front = home()
        // Set here so the test can show that logging out keeps the agreement. Row 7 opens the
        // confirm dialog.
        no.evverio.teq.utils.setIsAgreed(true)
        Driver.menu(front, 7)
        val confirm = front.supportFragmentManager.fragments.first { it is no.evverio.teq.customViews.Old_ConfirmDialog }
        confirm.requireView().findViewById<android.view.View>(R.id.confirm_dialog_button_positive).performClick()
        val login = Phone.run(front, 10.0) { it is LoginActivity }
        assertTrue(login is LoginActivity)
        assertTrue(getUserSession().token.isEmpty())
        assertTrue(getIsAgreed())

        home()
        // The token in the stored session is replaced by one the server does not accept, and the
        // next start must end on the login screen.
        val session = getUserSession().apply { token = "expired" }
        no.evverio.teq.utils.setUserSession(session)
        front = start() as HomeActivity
        assertTrue(Phone.run(front, 10.0) { it is LoginActivity } is LoginActivity)
    }

    @Test
    fun s9_settingsShowPersonalInformationFromTheServerAndSecurityInformation() {
        val front = home()
        // Row 6 opens settings, and the personal information comes from the server after the
        // 2-second run.
        Driver.menu(front, 6)
        Phone.run(front, 2.0)
        val texts = Phone.texts(front)
        assertTrue(texts.contains("Ola Nordmann"))
        val panel = front.findViewById<android.view.View>(R.id.layout_personal_information)
        val before = panel.visibility
        front.findViewById<android.view.View>(R.id.iv_personal_info_open).performClick()
        Phone.run(front, 0.3)
        // The assert only requires that the panel's visibility changed, so it holds whether the
        // tap opens the panel or closes it.
        assertTrue(panel.visibility != before)
        assertEquals("Bus 1042", front.findViewById<TextView>(R.id.tv_vehicle_name).text.toString())
    }

    @Test
    fun s10_lostNetworkShowsTheBannerAndADoubleTapShowsTheDeviceId() {
        val front = home()
        val connectivity = front.getSystemService(android.net.ConnectivityManager::class.java)
        // A null active network, followed by the connectivity broadcast, must make the app show
        // the waiting-for-network text.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        front.sendBroadcast(Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION))
        Phone.run(front, 0.5)
        assertTrue(Phone.texts(front).contains(front.getString(R.string.waiting_for_network)))

        val t = android.os.SystemClock.uptimeMillis()
        // Two taps at (50, 50) start 120 ms apart, each 40 ms from down to up, and form a double
        // tap; the toast shows Robolectric's device id.
        for (start in listOf(t, t + 120)) {
            front.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start, android.view.MotionEvent.ACTION_DOWN, 50f, 50f, 0))
            front.dispatchTouchEvent(android.view.MotionEvent.obtain(start, start + 40, android.view.MotionEvent.ACTION_UP, 50f, 50f, 0))
        }
        assertEquals("Device ID: robolectric-phone", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Builds and creates a new messaging service on each call, so handlers that run on a push see
     * a service in its created state.
     */
    private fun pushService() = org.robolectric.Robolectric.buildService(no.evverio.teq.services.FCMMessageService::class.java).create().get()

    private fun message(vararg data: Pair<String, String>) =
        com.google.firebase.messaging.RemoteMessage.Builder("driver").setData(mapOf(*data)).build()

    @Test
    fun s11_whileATripRunsEachFixLandsInFirestoreUnderTheTripsPaths() {
        val front = home()
        val started = shadowOf(front.application).nextStartedService
        assertEquals(no.evverio.teq.services.LocationPushService::class.java.name, started.component!!.className)
        // Robolectric does not run started services by itself, so the test builds
        // LocationPushService with the very intent home started and calls onStartCommand.
        org.robolectric.Robolectric.buildService(no.evverio.teq.services.LocationPushService::class.java, started).create().startCommand(0, 1)
        val fix = android.location.Location(android.location.LocationManager.GPS_PROVIDER).apply {
            latitude = 59.911; longitude = 10.750; time = System.currentTimeMillis(); accuracy = 5f
        }
        shadowOf(front.getSystemService(android.location.LocationManager::class.java)).simulateLocation(fix)
        Phone.run(front, 2.0)
        // The fix must reach the realtime document keyed by the running trip's vehicle id,
        // carrying the latitude and the session's employee id.
        val trip = no.evverio.teq.networkIO.runningTripModel!!
        val realtime = com.google.firebase.firestore.FirebaseFirestore.getInstance()
            .collection("demo_RealtimeData").document(trip.vehicleId.toString()).get().result
        assertEquals(59.911, realtime.get("latitude") as Double, 1e-6)
        assertEquals(getUserSession().employeeId, (realtime.get("driver_id") as Number).toInt())
    }

    @Test
    fun s12_pushMessagesStoreAndCancelAlarmsReloadAndStartOrStopTracking() {
        val front = home()
        val service = pushService()
        // The expiry is an hour ahead, written with the app's own UTC formatter.
        val expires = no.evverio.teq.utils.convertLocalDateToUtcString(java.util.Date(System.currentTimeMillis() + 3600_000))
        service.onMessageReceived(message("alarm_title" to "Extra bus", "alarm_cancelled" to "0", "expire_datetime" to expires,
            "alarm_comment" to "Come to the garage", "reporting_datetime" to expires, "garage_location" to "Alnabru",
            "number_of_drivers" to "2", "alarm_response_id" to "5"))
        // A data message with alarm_cancelled "0" must be stored as an alarm to show, together
        // with its comment.
        var alarm = no.evverio.teq.utils.getAlarmNotificationModel()
        assertTrue(alarm.showAlarm)
        assertEquals("Come to the garage", alarm.alarmComment)
        assertEquals("0", alarm.cancelStatus)
        // A later message for the same alarm with "1" overwrites the stored cancel status.
        service.onMessageReceived(message("alarm_title" to "Extra bus", "alarm_cancelled" to "1", "alarm_comment" to "Not needed"))
        alarm = no.evverio.teq.utils.getAlarmNotificationModel()
        assertEquals("1", alarm.cancelStatus)

        val session = getUserSession()
        val vehicle = no.evverio.teq.networkIO.myVehiclePrimaryKey.toString()
        val running = no.evverio.teq.networkIO.runningTripModel!!
        // Taking every queued started service empties the queue, so the peek below can only see
        // what this push starts.
        while (shadowOf(front.application).nextStartedService != null) Unit
        service.onMessageReceived(message("vehicle_id" to vehicle, "driver_id" to session.employeeId.toString(),
            "trip_status" to "running", "trip_id" to running.id.toString(), "trip_type_keyword" to "normal"))
        // trip_status "running" for the session's vehicle and driver must start
        // LocationPushService; "closed" must stop it.
        Phone.run(front, 3.0) { shadowOf(front.application).peekNextStartedService() != null }
        assertEquals(no.evverio.teq.services.LocationPushService::class.java.name,
            shadowOf(front.application).nextStartedService.component!!.className)
        service.onMessageReceived(message("vehicle_id" to vehicle, "driver_id" to session.employeeId.toString(),
            "trip_status" to "closed", "trip_id" to running.id.toString(), "trip_type_keyword" to "normal"))
        assertEquals(no.evverio.teq.services.LocationPushService::class.java.name,
            shadowOf(front.application).nextStoppedService.component!!.className)
    }

    @Test
    fun s12_aNotificationMessageShowsOnTheDriverChannel() {
        home()
        // The gcm.n keys give the RemoteMessage a notification part with this title; exactly one
        // notification must be posted, on the "Driver" channel, and that channel must exist.
        val bundle = android.os.Bundle().apply { putString("gcm.n.e", "1"); putString("gcm.n.title", "New message from the office") }
        pushService().onMessageReceived(com.google.firebase.messaging.RemoteMessage(bundle))
        val manager = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager::class.java)
        assertEquals("Driver", shadowOf(manager).allNotifications.single().channelId)
        assertNotNull(manager.getNotificationChannel("Driver"))
    }
}
