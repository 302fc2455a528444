/*
 * Robolectric tests drive the bus log feature through the UI, from the home screen's welcome
 * dialog to the create form, and check results both on screen and in the server's bus_logs rows.
 * Every test starts from a fresh home activity from Driver.home. The helpers open the list
 * fragment, wait for its RecyclerView adapter, tap views by id and save comments. Because the
 * checks compare row counts and field values read back from ServerRows, each step waits for the
 * app before rows are read. Some tests change global hooks first: the RxJava error handler, the
 * device id or the stored session token.
 */
package no.evverio.teq.features.busLog

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.messaging.RemoteMessage
import io.reactivex.plugins.RxJavaPlugins
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.createBusLog.CreateBusLogActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.services.FCMMessageService
import no.evverio.teq.utils.setUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.ServerRows

@RunWith(RobolectricTestRunner::class)
class BusLogTest {

    /** The welcome dialog's bus-log button shows the bus log list in the home screen. */
    private fun busLogList(home: HomeActivity): BusLogListFragment {
        Driver.tapInDialog(home, home.getString(R.string.bus_log))
        // Waits until a BusLogListFragment is resumed so the single() lookup below finds it;
        // single() throws if none, or more than one, is attached.
        Phone.run(home, 4.0) { h -> (h as HomeActivity).supportFragmentManager.fragments.any { it is BusLogListFragment && it.isResumed } }
        return home.supportFragmentManager.fragments.filterIsInstance<BusLogListFragment>().single()
    }

    /**
     * Also waits until the adapter is set, since callers read rows.adapter!! and that would throw
     * before the list has arrived.
     */
    private fun rows(home: Activity, list: BusLogListFragment): RecyclerView =
        list.view!!.findViewById<RecyclerView>(R.id.rv_bus_log_list).also { rv -> Phone.run(home, 4.0) { rv.adapter != null } }

    /**
     * Taps each id in the order given; order matters where one tap reveals the view of the next
     * id, as the returning-bus details icon does.
     */
    private fun tap(a: Activity, vararg ids: Int) = ids.forEach { Driver.tap(a, it) }

    /** Taps a comment icon, types [text] in the comment dialog and saves it. */
    private fun comment(a: Activity, icon: Int, text: String) {
        tap(a, icon)
        Driver.remark(a, "Comments!", text, 0.3)
        // After saving, the icon must have switched to the green edit drawable; createdFromResId
        // compares resource ids, not pixels.
        assertEquals(R.drawable.ic_edit_green, shadowOf(a.findViewById<android.widget.ImageView>(icon).drawable).createdFromResId)
    }

    @Test
    fun busLogFromTheWelcomeDialogCreateAnswerCommentSaveSendAndOpen() {
        val home = Driver.home()
        val list = busLogList(home)
        val rows = rows(home, list)
        // Counts only rows of this phone's vehicle, since the list must show exactly those; for
        // example, 3 such rows among 5 means 3 items.
        val before = ServerRows.rows("bus_logs").count { it.get("vehicle_id").asInt == myVehiclePrimaryKey }
        assertEquals(before, rows.adapter!!.itemCount)
        assertTrue(Phone.texts(home).contains(home.getString(R.string.bus_log)))

        // Create: answer, comment per question, save, then send
        tap(home, R.id.bt_create_new)
        // The cast relies on the predicate having matched the form that the create button opened.
        val form = Phone.run(home, 3.0) { it is CreateBusLogActivity } as CreateBusLogActivity
        tap(form, R.id.ok_checkBox_first_question, R.id.no_checkBox_second_question)
        comment(form, R.id.iv_edit_first_question, "Seats wiped")
        tap(form, R.id.btn_save_withdrawal_bus)
        // Saving shows a success dialog that has to be dismissed with Ok before the row is read;
        // the short run lets the dismissal settle.
        Phone.run(form, 4.0) { Driver.dialogTexts(it).contains("Success Status!") }
        Driver.tapInDialog(form, "Ok")
        Phone.run(form, 0.5)
        // The last row is taken as the saved log, and the id check confirms it belongs to this
        // form.
        val saved = ServerRows.rows("bus_logs").last()
        assertEquals(form.busLog.id, saved.get("id").asInt)
        assertEquals("OK", saved.get("cleaning_status").asString)
        assertEquals("Seats wiped", saved.get("cleaning_comments").asString)
        // Save stores the log unsent; is_send is expected to turn true only after the send on the
        // returning-bus part.
        assertFalse(saved.get("is_send").asBoolean)

        tap(form, R.id.iv_returning_bus_log_details, R.id.yes_checkBox_first_question_returning_bus, R.id.fourth_checkbox_of_first_sub_question_returning_bus)
        comment(form, R.id.iv_edit_fourth_sub_question_first_question_returning_bus, "Lost umbrella found")
        tap(form, R.id.no_checkBox_second_question_returning_bus, R.id.btn_send_returning_bus)
        Phone.run(form, 4.0) { it.isFinishing }
        assertTrue(form.isFinishing)
        // Found by the saved id, so the send must update the same row; the cleaning comment given
        // before the save must survive the send.
        val sent = ServerRows.rows("bus_logs").first { it.get("id").asInt == saved.get("id").asInt }
        assertTrue(sent.get("is_send").asBoolean)
        assertTrue(sent.get("other").asBoolean)
        assertEquals("Lost umbrella found", sent.get("other_comments").asString)
        assertEquals("Seats wiped", sent.get("cleaning_comments").asString)

        // The list loads again and the sent log opens read-only with its answers ticked
        Driver.pullToRefresh(list.view!!.findViewById(R.id.swipe_refresh_bus_log_list_layout))
        // After the pull to refresh, exactly one more item than before is expected: the log this
        // test sent.
        Phone.run(home, 4.0) { rows.adapter!!.itemCount == before + 1 }
        assertTrue(Phone.texts(home).contains(sent.get("id").asString))
        // Position 0 is taken to hold the new log; the id check on the opened form confirms it.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.bt_view).performClick()
        // Excludes the earlier form and any form without an id, so this waits for a form opened
        // for an existing log.
        val opened = Phone.run(home, 4.0) { it is CreateBusLogActivity && it !== form && (it as CreateBusLogActivity).busLog.id > 0 } as CreateBusLogActivity
        Phone.run(opened, 1.0)
        assertEquals(sent.get("id").asInt, opened.busLog.id)
        assertTrue(opened.findViewById<android.widget.CheckBox>(R.id.ok_checkBox_first_question).isChecked)
        // A sent log opens read-only, with its send button not clickable.
        assertFalse(opened.findViewById<View>(R.id.btn_send_returning_bus).isClickable)
    }

    @Test
    fun theOtherCommentDialogOpensWithTheOtherComment() {
        val home = Driver.home()
        val list = busLogList(home)
        // Relies on a seeded log whose other comment is Draft; first throws if there is none.
        val draft = ServerRows.rows("bus_logs").first { it.get("other_comments").asString == "Draft" }
        // Calls the fragment's click handler directly with the id instead of tapping a row.
        list.onViewClick(draft.get("id").asInt)
        val form = Phone.run(home, 4.0) { it is CreateBusLogActivity && (it as CreateBusLogActivity).busLog.id > 0 } as CreateBusLogActivity
        tap(form, R.id.iv_returning_bus_log_details, R.id.iv_edit_fourth_sub_question_first_question_returning_bus)
        // The comment dialog is taken to be the last fragment added to the form's manager.
        val input = form.supportFragmentManager.fragments.last().view!!.findViewById<EditText>(R.id.confirm_dialog_input)
        assertEquals("Draft", input.text.toString())
    }

    @Test
    fun withoutAVehicleSaveShowsTheWarningWithItsOkButtonAndSendsNothing() {
        val home = Driver.home()
        // The phone is the seed's device without a vehicle: a new-trip push reloads the start-up data, which names none
        Settings.Secure.putString(home.contentResolver, Settings.Secure.ANDROID_ID, "stub-device-0002")
        // The service is built and handed the message directly, with no delivery through the
        // messaging library; the wait below ends once the vehicle key has become 0.
        Robolectric.buildService(FCMMessageService::class.java).create().get()
            .onMessageReceived(RemoteMessage.Builder("driver@fcm").setData(mapOf("action" to "new", "sub_trip_id" to "0")).build())
        Phone.run(home, 4.0) { myVehiclePrimaryKey == 0 }
        busLogList(home)
        tap(home, R.id.bt_create_new)
        val form = Phone.run(home, 3.0) { it is CreateBusLogActivity } as CreateBusLogActivity
        val logs = ServerRows.rows("bus_logs").size
        tap(form, R.id.ok_checkBox_first_question, R.id.btn_save_withdrawal_bus)
        Phone.run(form, 1.0)
        // Keeps only the two expected strings, so other dialog text doesn't matter, and the list
        // order requires the title before the button.
        assertEquals(listOf("Warning!", "Ok"), Driver.dialogTexts(form).filter { it == "Warning!" || it == "Ok" })
        Driver.tapInDialog(form, "Ok")
        Phone.run(form, 0.5)
        assertTrue(Driver.dialogTexts(form).isEmpty())
        // The unchanged row count shows that the save with no vehicle wrote nothing.
        assertEquals(logs, ServerRows.rows("bus_logs").size)
    }

    /** Leaving the bus log before its list comes back: the late list finds no view and crashes nothing. */
    @Test
    fun leavingBeforeTheListArrivesCrashesNothing() {
        val crashes = ArrayList<Throwable>()
        // Errors that RxJava cannot deliver go to this list rather than the default handler; the
        // reset in finally stops the hook reaching later tests.
        RxJavaPlugins.setErrorHandler { crashes.add(it) }
        try {
            val home = Driver.home()
            Driver.tapInDialog(home, home.getString(R.string.bus_log))
            // the tap runs only until the list has been asked for
            val shown = { home.supportFragmentManager.fragments.any { it is BusLogListFragment && it.isResumed } }
            // Runs main-looper tasks one at a time, at most 20, and stops once the fragment is
            // resumed, so the list has been asked for but its answer is not yet handled.
            repeat(20) { if (!shown()) shadowOf(Looper.getMainLooper()).runOneTask() }
            val list = home.supportFragmentManager.fragments.filterIsInstance<BusLogListFragment>().single()
            // Menu index 0 leaves the bus log while the list answer is still pending.
            home.OnNavigationMenuSelect(0)
            Phone.run(home, 2.0)
            assertFalse(list.dialog.isShowing)
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            RxJavaPlugins.reset()
        }
    }

    @Test
    fun aListErrorTakesTheLoadingDialogAndSpinnerDown() {
        val home = Driver.home()
        // The server no longer accepts the stored session: the list request fails
        setUserSession(getUserSession().apply { token = "expired" })
        val list = busLogList(home)
        Phone.run(home, 3.0) { !list.dialog.isShowing }
        assertFalse(list.dialog.isShowing)
        val spinner = list.view!!.findViewById<androidx.swiperefreshlayout.widget.SwipeRefreshLayout>(R.id.swipe_refresh_bus_log_list_layout)
        // The pull sends the failing request again, and the spinner and dialog must come down
        // after that failure too.
        Driver.pullToRefresh(spinner)
        Phone.run(home, 3.0) { !spinner.isRefreshing && !list.dialog.isShowing }
        assertFalse(spinner.isRefreshing)
        assertFalse(list.dialog.isShowing)
    }
}
