package no.evverio.teq.features.assignmentDetailsNormal

import android.app.Activity
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.assignment.AssignmentFragment
import no.evverio.teq.features.assignment.AssignmentListByMonthFragment
import no.evverio.teq.features.assignment.AssignmentListFragment
import no.evverio.teq.features.home.HomeActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * The driver Kari (seed user "kari", trips T-121…T-129) at the phone: logs in on the login screen,
 * opens trips from the assignment tabs and answers the trip screen's dialogs.
 */
object Kari {
    /** The trip buttons of the normal details screen. */
    val TRIP_BUTTONS = listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject,
        R.id.tv_assignment_details_trip_start, R.id.tv_assignment_details_trip_abort, R.id.tv_arrive_to_customer,
        R.id.tv_customer_picked_up, R.id.tv_assignment_details_trip_mid_stop, R.id.tv_assignment_details_trip_mid_start,
        R.id.tv_reached_destination, R.id.tv_back_to_garage, R.id.tv_start_new_trip, R.id.tv_reached_at_garage)

    /** The phone's storage and a GPS fix (the phone's part), then the login screen: home in front. */
    fun home(): HomeActivity {
        // The phone's storage: its public folders lie under its root, as on a phone
        ShadowEnvironment.setExternalStorageDirectory(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        Phone.gpsFix(59.9139, 10.7522)
        val home = Driver.home("kari", "drive456")
        Phone.run(home, 15.0) { tabs(it).any { tab -> tab.tabName == "new" && tab.assignmentList.isNotEmpty() } }
        Phone.run(home, 1.0) // the other tabs' answers
        return home
    }

    private fun pages(home: Activity) = (home as? FragmentActivity)?.supportFragmentManager?.fragments
        ?.filterIsInstance<AssignmentFragment>()?.firstOrNull()?.childFragmentManager?.fragments.orEmpty()

    /** The list fragments of the assignment tabs new / today / upcoming. */
    fun tabs(home: Activity): List<AssignmentListFragment> =
        pages(home).filterIsInstance<AssignmentListFragment>().takeIf { it.size == 3 } ?: emptyList()

    /** The month view (the "all" tab). */
    fun month(home: Activity): AssignmentListByMonthFragment = pages(home).filterIsInstance<AssignmentListByMonthFragment>().first()

    /**
     * Taps the details icon of the trip's row in the first of the tabs new / today / upcoming that
     * lists it, else in the month view; returns the screen it opens.
     */
    fun open(home: Activity, name: String): Activity {
        val pager = home.findViewById<ViewPager>(R.id.viewPager)
        val tab = tabs(home).firstOrNull { tab -> tab.assignmentList.any { it.name == name } }
        if (tab != null) {
            pager.currentItem = listOf("new", "today", "upcoming").indexOf(tab.tabName)
            Phone.run(home, 0.2)
            Phone.row(tab.requireView().findViewById(R.id.rv_assignment_list), tab.assignmentList.indexOfFirst { it.name == name })
                .findViewById<View>(R.id.iv_assignment_details).performClick()
        } else {
            pager.currentItem = 3
            val month = month(home)
            val day = { month.assignmentDayList.indexOfFirst { d -> d.assignmentList.any { it.name == name } } }
            Phone.run(home, 5.0) { day() >= 0 }
            // A trip from before midnight stands in the month before on the 1st
            if (day() < 0) {
                month.requireView().findViewById<View>(R.id.iv_previous_month).performClick()
                Phone.run(home, 5.0) { day() >= 0 }
            }
            val trips = Phone.row(month.requireView().findViewById(R.id.rv_assignment_list), day()).findViewById<RecyclerView>(R.id.rv_monthly_assignment_list)
            Phone.row(trips, month.assignmentDayList[day()].assignmentList.indexOfFirst { it.name == name })
                .findViewById<View>(R.id.iv_assignment_details).performClick()
        }
        return Phone.run(home, 10.0) { it !== home && (it !is AssignmentDetailsNormalActivity || it.model.name == name) }
    }

    /** The visible trip buttons. */
    fun buttons(screen: Activity) = TRIP_BUTTONS.filter { screen.findViewById<View>(it).visibility == View.VISIBLE }.toSet()

    /** Answers the confirmation dialog in front with OK. */
    fun ok(screen: Activity, seconds: Double = 10.0, until: (Activity) -> Boolean = { false }): Activity {
        Phone.run(screen, 0.2)
        ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last { it.isShowing }
            .getActionButton(DialogAction.POSITIVE).performClick()
        return Phone.run(screen, seconds, until)
    }

    /** Runs the phone until the app hands Android an activity intent (left for the caller to read), or [seconds] pass. */
    fun awaitIntent(screen: Activity, seconds: Double = 10.0): android.content.Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (app.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return app.nextStartedActivity
    }

    /** The message of the warning dialog in front. */
    fun warning(screen: Activity): String? = (screen as FragmentActivity).supportFragmentManager.findFragmentByTag("warning-dialog")
        ?.view?.findViewById<android.widget.TextView>(R.id.tv_dialog_warning_message)?.text?.toString()
}
