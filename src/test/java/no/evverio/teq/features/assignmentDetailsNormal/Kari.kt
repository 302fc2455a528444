package no.evverio.teq.features.assignmentDetailsNormal

import android.app.Activity
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.SplashActivity
import no.evverio.teq.StubBackend
import no.evverio.teq.features.assignment.AssignmentFragment
import no.evverio.teq.features.assignment.AssignmentListByMonthFragment
import no.evverio.teq.features.assignment.AssignmentListFragment
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.AssignmentDetailsModel
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/**
 * The driver Kari (seed user "kari", trips T-121…T-129) at the phone: logs in on the login screen,
 * opens trips from the assignment tabs and taps the trip screen's controls.
 */
object Kari {
    /** The trip buttons of the normal details screen. */
    val TRIP_BUTTONS = listOf(R.id.tv_assignment_details_trip_accept, R.id.tv_assignment_details_trip_reject,
        R.id.tv_assignment_details_trip_start, R.id.tv_assignment_details_trip_abort, R.id.tv_arrive_to_customer,
        R.id.tv_customer_picked_up, R.id.tv_assignment_details_trip_mid_stop, R.id.tv_assignment_details_trip_mid_start,
        R.id.tv_reached_destination, R.id.tv_back_to_garage, R.id.tv_start_new_trip, R.id.tv_reached_at_garage)

    /** Location permission and a GPS fix (the phone's part), then the login screen: home in front. */
    fun home(user: String = "kari", password: String = "drive456"): HomeActivity {
        StubBackend.server
        // The phone's storage: its public folders lie under its root, as on a phone
        ShadowEnvironment.setExternalStorageDirectory(
            android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).parentFile!!.toPath())
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 59.9139; longitude = 10.7522; time = System.currentTimeMillis() })
        var front = Phone.login(Phone.run(Phone.launch(), 6.0) { it !is SplashActivity }, StubBackend.COMPANY, user, password)
        front = Phone.run(front, 15.0) { tabs(it).any { tab -> tab.tabName == "new" && tab.assignmentList.isNotEmpty() } }
        return Phone.run(front, 1.0) as HomeActivity // the other tabs' answers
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
            row(tab.requireView().findViewById(R.id.rv_assignment_list), tab.assignmentList.indexOfFirst { it.name == name })
                .findViewById<View>(R.id.iv_assignment_details).performClick()
        } else {
            pager.currentItem = 3
            val month = month(home)
            val day = { month.assignmentDayList.indexOfFirst { d -> d.assignmentList.any { it.name == name } } }
            Phone.run(home, 5.0) { day() >= 0 }
            val trips = row(month.requireView().findViewById(R.id.rv_assignment_list), day()).findViewById<RecyclerView>(R.id.rv_monthly_assignment_list)
            row(trips, month.assignmentDayList[day()].assignmentList.indexOfFirst { it.name == name })
                .findViewById<View>(R.id.iv_assignment_details).performClick()
        }
        return Phone.run(home, 10.0) { it !== home && (it !is AssignmentDetailsNormalActivity || it.model.name == name) }
    }

    /** The visible trip buttons. */
    fun buttons(screen: Activity) = TRIP_BUTTONS.filter { screen.findViewById<View>(it).visibility == View.VISIBLE }.toSet()

    /** Taps a control and runs the phone until [until] holds (or [seconds] pass); returns the screen in front. */
    fun tap(screen: Activity, id: Int, seconds: Double = 10.0, until: (Activity) -> Boolean = { false }): Activity {
        screen.findViewById<View>(id).performClick()
        return Phone.run(screen, seconds, until)
    }

    /** Answers the confirmation dialog in front with OK. */
    fun ok(screen: Activity, seconds: Double = 10.0, until: (Activity) -> Boolean = { false }): Activity {
        Phone.run(screen, 0.2)
        ShadowDialog.getShownDialogs().filterIsInstance<MaterialDialog>().last { it.isShowing }
            .getActionButton(DialogAction.POSITIVE).performClick()
        return Phone.run(screen, seconds, until)
    }

    /** Types [text] into the remark dialog shown under [tag] and taps its OK. */
    fun remark(screen: Activity, tag: String, text: String, seconds: Double = 10.0, until: (Activity) -> Boolean = { false }): Activity {
        val fragments = (screen as FragmentActivity).supportFragmentManager
        Phone.run(screen, 5.0) { fragments.findFragmentByTag(tag)?.view != null }
        val dialog = fragments.findFragmentByTag(tag) as DialogFragment
        dialog.requireView().findViewById<EditText>(R.id.confirm_dialog_input).setText(text)
        dialog.requireView().findViewById<View>(R.id.confirm_dialog_button_positive).performClick()
        return Phone.run(screen, seconds, until)
    }

    /** The trip as the server has it now. */
    fun server(tripId: Int): AssignmentDetailsModel =
        NetworkModule().provideApiService().getAssignmentDetailsByTripId(tripId, "normal").blockingFirst()

    fun text(screen: Activity, id: Int): String = screen.findViewById<android.widget.TextView>(id).text.toString()

    /** The row view of [position] in [list], laid out as the screen shows it. */
    fun row(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(maxOf(list.width, 480), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxOf(list.height, 800), View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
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
