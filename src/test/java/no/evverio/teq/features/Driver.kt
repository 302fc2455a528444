package no.evverio.teq.features

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.time.Duration
import java.util.Calendar
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.AssignmentDetailsModel
import org.robolectric.Shadows.shadowOf

/**
 * A seed driver's moves for the feature tests: start and log in, open a drawer row, tap, pull to
 * refresh, answer dialogs and pickers; and what the server holds meanwhile.
 */
object Driver {

    /** Starts the app from the launcher and, where it asks, logs in as [user] through the login screen; returns home. */
    fun home(user: String = StubBackend.USER, password: String = StubBackend.PASSWORD): HomeActivity {
        StubBackend.server
        var front = Phone.start()
        if (front is LoginActivity) front = Phone.login(front, StubBackend.COMPANY, user, password)
        return Phone.run(front, 15.0) { it is HomeActivity } as HomeActivity
    }

    /** Taps [view]: the app's click handlers run on the main looper, so it runs until they have. */
    fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the control [id] and runs the phone until [until] holds (or [seconds] pass); returns the screen in front. */
    fun tap(screen: Activity, id: Int, seconds: Double = 0.0, until: (Activity) -> Boolean = { false }): Activity {
        tap(screen.findViewById<View>(id))
        return Phone.run(screen, seconds, until)
    }

    /** Taps row [position] of the drawer menu. */
    fun menu(home: HomeActivity, position: Int) {
        tap(Phone.row(home.findViewById(R.id.rv_navigation_list), position))
        Phone.run(home, 0.5)
    }

    /** The swipe-down gesture: SwipeRefreshLayout tells its listener, as a finger pulling would. */
    fun pullToRefresh(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Scrolls [list] to its last row, as a fling to the end would. */
    fun scrollToEnd(activity: Activity, list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        Phone.run(activity, 0.2)
    }

    /** The texts of the visible rows of [list], each row's texts joined by " | ". */
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { Phone.texts(list.getChildAt(it)).joinToString(" | ") }

    fun text(screen: Activity, id: Int): String = screen.findViewById<TextView>(id).text.toString()

    /** Lets [ms] of the phone's time pass (delayed work on the main thread runs), then runs the looper. */
    fun pass(front: Activity, ms: Long = 300, seconds: Double = 2.0, until: (Activity) -> Boolean = { false }): Activity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return Phone.run(front, seconds, until)
    }

    private fun shownDialogs(activity: Activity) = (activity as FragmentActivity).supportFragmentManager.fragments
        .filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }.map { it.dialog!!.window!!.decorView }

    /** Visible texts of the activity's dialog fragments. */
    fun dialogTexts(activity: Activity): List<String> = shownDialogs(activity).flatMap { Phone.texts(it) }

    /** Taps the visible button with [text] in the activity's dialog fragments. */
    fun tapInDialog(activity: Activity, text: String) {
        val views = ArrayList<View>()
        for (dialog in shownDialogs(activity)) dialog.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.first { it.visibility == View.VISIBLE && (it as TextView).text.toString() == text }.performClick()
    }

    /** Types [text] into the input dialog shown under [tag], taps its OK and runs the phone until [until] holds (or [seconds] pass). */
    fun remark(screen: Activity, tag: String, text: String, seconds: Double = 0.0, until: (Activity) -> Boolean = { false }): Activity {
        val fragments = (screen as FragmentActivity).supportFragmentManager
        Phone.run(screen, 5.0) { fragments.findFragmentByTag(tag)?.view != null }
        val dialog = fragments.findFragmentByTag(tag) as DialogFragment
        dialog.requireView().findViewById<TextView>(R.id.confirm_dialog_input).text = text
        dialog.requireView().findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        return Phone.run(screen, seconds, until)
    }

    /** Picks [day] in the date picker and the offered time in the time picker, pressing OK on each. */
    fun pickDateAndTime(activity: Activity, day: Calendar) {
        Phone.run(activity, 0.3)
        val date = activity.fragmentManager.findFragmentByTag("date-picker") as DatePickerDialog
        date.onDayOfMonthSelected(day[Calendar.YEAR], day[Calendar.MONTH], day[Calendar.DAY_OF_MONTH])
        tap(date.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok))
        Phone.run(activity, 0.3)
        val time = activity.fragmentManager.findFragmentByTag("time-picker") as TimePickerDialog
        tap(time.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok))
        Phone.run(activity, 0.3)
    }

    /** The result [child] finished with, handed back to [parent] as Android does. */
    fun returnResult(child: Activity, parent: Activity) {
        val result = shadowOf(child)
        shadowOf(parent).receiveResult(child.intent, result.resultCode, result.resultIntent)
    }

    /** The trip as the server has it now. */
    fun server(tripId: Int, tripType: String = "normal"): AssignmentDetailsModel =
        NetworkModule().provideApiService().getAssignmentDetailsByTripId(tripId, tripType).blockingFirst()
}
