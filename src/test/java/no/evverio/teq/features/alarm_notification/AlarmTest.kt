/*
 * Robolectric tests for the alarm flow: a data message handed to FCMMessageService stores an
 * alarm, plays a sound and opens AlarmActivity, and the driver's answers change the stub server's
 * alarm rows, read back through ServerRows. @Before prepares the media player shadow for both
 * alarm sounds and gives the phone a GPS fix that comes back as the response location. push()
 * marks the process as resumed before each message, so the app counts as being in front.
 */
package no.evverio.teq.features.alarm_notification

import android.app.TimePickerDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import com.google.firebase.messaging.RemoteMessage
import java.util.Calendar
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.Driver.tap
import no.evverio.teq.services.FCMMessageService
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getAlarmNotificationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import stubserver.ServerRows

@RunWith(RobolectricTestRunner::class)
class AlarmTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the android.resource Uri for a raw sound; the same form is used to register the sound
     * and to compare the player's data source later.
     */
    private fun sound(raw: Int) = Uri.parse("android.resource://" + app.packageName + "/" + raw)

    /** The phone: both alarm sounds play, location is allowed and has a fix. */
    @Before
    fun phone() {
        // Registers each sound as 30 000 ms long with no preparation delay, so the shadow player
        // can start it.
        for (raw in listOf(R.raw.bell_sound_b, R.raw.alarm_cancelled))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound(raw)), ShadowMediaPlayer.MediaInfo(30_000, 0))
        // These coordinates come back as "59.91,10.75" in the alarm row's response_location.
        Phone.gpsFix(59.91, 10.75)
    }

    /**
     * The app is in front. (Android's process lifecycle follows only the first test's application
     * in a test run, so the phone says so here.)
     */
    private fun inFront() {
        // The cast to LifecycleRegistry lets the test send the resume event itself.
        val process = androidx.lifecycle.ProcessLifecycleOwner.get().lifecycle as androidx.lifecycle.LifecycleRegistry
        process.handleLifecycleEvent(androidx.lifecycle.Lifecycle.Event.ON_RESUME)
    }

    /** Firebase hands a data message about the server's alarm [alarm] to the app's messaging service. */
    private fun push(cancelled: String, comment: String, alarm: Int = 1) {
        inFront()
        // The expiry lies an hour ahead, so the alarm is still valid while the test runs; the same
        // time is used as the reporting time.
        val expiry = convertLocalDateToUtcString(Date(System.currentTimeMillis() + 3600_000))
        Robolectric.buildService(FCMMessageService::class.java).create().get().onMessageReceived(RemoteMessage.Builder("driver@fcm").setData(mapOf(
            "alarm_title" to "Alarm", "alarm_cancelled" to cancelled, "alarm_comment" to comment, "expire_datetime" to expiry,
            "reporting_datetime" to expiry, "garage_location" to "Alnabru", "number_of_drivers" to "2", "alarm_response_id" to alarm.toString())).build())
    }

    /**
     * The stub server's alarms row whose id is [alarm]; first throws if no such row exists.
     */
    private fun alarmRow(alarm: Int = 1) = ServerRows.rows("alarms").first { it.get("id").asInt == alarm }

    @Test
    fun anAlarmIsSeenRejectedThenAnsweredWithAnArrivalTime() {
        val home = Driver.home()
        push("0", "Driver needed at Alnabru")
        var alarm = Phone.run(home, 4.0) { it is AlarmActivity }
        // Opening the alarm must mark it as seen on the server, so the wait ends when the row says
        // so.
        Phone.run(alarm, 4.0) { alarmRow().get("alarm_status")?.asString == "seen" }
        assertTrue(Phone.texts(alarm).contains("Driver needed at Alnabru"))
        assertEquals("seen", alarmRow().get("alarm_status").asString)
        assertEquals("59.91,10.75", alarmRow().get("response_location").asString)
        // Cancel must set the row to "rejected", finish the screen and show the reject toast.
        tap(alarm, R.id.cancelButton)
        Phone.run(alarm, 4.0) { it.isFinishing }
        assertEquals("rejected", alarmRow().get("alarm_status").asString)
        assertEquals(alarm.getString(R.string.alarm_reject_successful), ShadowToast.getTextOfLatestToast())

        // A new alarm, stored by the service, opens when the driver comes back to the app
        push("0", "Second call", 2)
        // The second alarm is only stored, so it opens when the launcher starts the app again,
        // within 8 seconds.
        alarm = Phone.run(Phone.launch(), 8.0) { it is AlarmActivity }
        assertTrue(Phone.texts(alarm).contains("Second call"))
        tap(alarm, R.id.acceptButton)
        // Submitting before a time is picked must only show the toast.
        tap(alarm, R.id.submitButton)
        assertEquals("Enter duration to reach", ShadowToast.getTextOfLatestToast())
        tap(alarm, R.id.timeTextView)
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        // The arrival is an hour from now. The picker has no seconds, so seconds are set to 0 and
        // the comparison covers the first 16 characters, down to the minute.
        val arrival = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        picker.updateTime(arrival.get(Calendar.HOUR_OF_DAY), arrival.get(Calendar.MINUTE))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        tap(alarm, R.id.submitButton)
        Phone.run(alarm, 4.0) { it.isFinishing }
        assertEquals("accepted", alarmRow(2).get("alarm_status").asString)
        assertEquals(convertLocalDateToUtcString(arrival.apply { set(Calendar.SECOND, 0) }.time).substring(0, 16), alarmRow(2).get("estimated_arrival").asString.substring(0, 16))
        assertEquals(alarm.getString(R.string.alarm_accept_successful), ShadowToast.getTextOfLatestToast())
        // An answered alarm must no longer be stored as one to show.
        assertFalse(getAlarmNotificationModel().showAlarm)
    }

    /** A cancellation that comes while the alarm still rings stops the alarm's sound. */
    @Test
    fun aCancellationWhileTheAlarmRingsStopsItsSound() {
        Driver.home()
        push("0", "Driver needed at Alnabru")
        // ringtone is a static field of the service, taken before the cancellation so the check
        // applies to the player that was ringing.
        val bell = FCMMessageService.ringtone
        push("1", "Alarm cancelled: enough drivers")
        assertTrue(shadowOf(bell).state != ShadowMediaPlayer.State.STARTED)
    }

    /** The office cancelled alarm 3: the server's notice replaces the answer buttons, and nothing is stored. */
    @Test
    fun anAlarmCancelledAtTheServerShowsItsNoticeWithOk() {
        val home = Driver.home()
        // The row as it was before the push must equal the row afterwards, so opening an alarm the
        // server has cancelled changes nothing there.
        val before = alarmRow(3)
        push("0", "Driver needed at Alnabru", 3)
        val alarm = Phone.run(home, 4.0) { it is AlarmActivity }
        Phone.run(alarm, 4.0) { Phone.texts(it).contains("This alarm was cancelled") }
        assertTrue(Phone.texts(alarm).contains("This alarm was cancelled"))
        assertEquals(View.VISIBLE, alarm.findViewById<View>(R.id.okButton).visibility)
        assertEquals(View.INVISIBLE, alarm.findViewById<View>(R.id.acceptButton).visibility)
        assertEquals(before, alarmRow(3))
        tap(alarm, R.id.okButton)
        assertTrue(alarm.isFinishing)
    }

    @Test
    fun aCancelledAlarmPlaysItsSoundAndIsDismissedWithOk() {
        val home = Driver.home()
        push("1", "Alarm cancelled: enough drivers")
        val alarm = Phone.run(home, 4.0) { it is AlarmActivity }
        // A cancellation push must play the alarm_cancelled sound rather than the bell.
        assertTrue(FCMMessageService.ringtone.isPlaying)
        assertEquals(DataSource.toDataSource(app, sound(R.raw.alarm_cancelled)), shadowOf(FCMMessageService.ringtone).dataSource)
        assertTrue(Phone.texts(alarm).contains("Alarm cancelled: enough drivers"))
        assertEquals(View.VISIBLE, alarm.findViewById<View>(R.id.okButton).visibility)
        assertEquals(View.INVISIBLE, alarm.findViewById<View>(R.id.acceptButton).visibility)
        tap(alarm, R.id.okButton)
        assertTrue(alarm.isFinishing)
        assertFalse(getAlarmNotificationModel().showAlarm)
    }
}
