package no.evverio.teq.features

import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import org.robolectric.Shadows.shadowOf

/** The seed driver's moves for the feature tests: log in, open a drawer row, pull to refresh. */
object Driver {

    /** Starts the app from the launcher and logs in through the login screen; returns home. */
    fun logIn(): HomeActivity {
        StubBackend.server
        val front = Phone.login(Phone.run(Phone.launch(), 6.0) { it is LoginActivity }, StubBackend.COMPANY, StubBackend.USER, StubBackend.PASSWORD)
        return Phone.run(front, 15.0) { it is HomeActivity } as HomeActivity
    }

    /** Taps [view]: the app's click handlers run on the main looper, so it runs until they have. */
    fun tap(view: View) {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps row [position] of the drawer menu. */
    fun menu(home: HomeActivity, position: Int) {
        val rows = home.findViewById<RecyclerView>(R.id.rv_navigation_list)
        tap(rows.findViewHolderForAdapterPosition(position)!!.itemView)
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
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        val row = list.getChildAt(i)
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is android.widget.TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is android.view.ViewGroup) for (c in 0 until v.childCount) walk(v.getChildAt(c))
        }
        walk(row)
        texts.joinToString(" | ")
    }
}
