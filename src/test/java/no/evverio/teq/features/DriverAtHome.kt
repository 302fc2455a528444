package no.evverio.teq.features

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.StubBackend
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.networkIO.createLoginRequestBody
import no.evverio.teq.utils.setUserSession
import org.robolectric.Shadows.shadowOf

/** The seed driver at home: a session stored as the login stores it, then the app's start. */
object DriverAtHome {

    fun open(): HomeActivity {
        StubBackend.server
        val api = NetworkModule().provideApiService()
        val company = api.getCompanyList().blockingFirst().first { it.name == StubBackend.COMPANY }
        val session = api.getLoginResponse(company.dbName, createLoginRequestBody(StubBackend.USER, StubBackend.PASSWORD)).blockingFirst()
        session.password = StubBackend.PASSWORD
        setUserSession(session)
        val home = Phone.run(Phone.launch(), 8.0) { it is HomeActivity } as HomeActivity
        Phone.run(home, 6.0) { dialogTexts(it).isNotEmpty() }
        return home
    }

    /** Taps row [position] of the drawer menu. */
    fun menu(home: HomeActivity, position: Int) {
        home.findViewById<RecyclerView>(R.id.rv_navigation_list).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Lets [ms] of the phone's time pass (delayed work on the main thread runs), then runs the looper. */
    fun pass(front: Activity, ms: Long = 300, seconds: Double = 2.0, until: (Activity) -> Boolean = { false }): Activity {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        return Phone.run(front, seconds, until)
    }

    /** Draws the activity's window once, as the screen does each frame. */
    fun frame(a: Activity) {
        val v = a.window.decorView
        v.draw(Canvas(Bitmap.createBitmap(maxOf(v.width, 1), maxOf(v.height, 1), Bitmap.Config.ARGB_8888)))
    }

    /** Visible texts of the activity's dialog fragments. */
    fun dialogTexts(a: Activity): List<String> {
        val out = ArrayList<String>()
        for (f in (a as FragmentActivity).supportFragmentManager.fragments)
            if (f is DialogFragment && f.dialog?.isShowing == true) walk(f.dialog!!.window!!.decorView, out)
        return out
    }

    /** Taps the visible button with [text] in the activity's dialog fragments. */
    fun tapInDialog(a: Activity, text: String) {
        val views = ArrayList<View>()
        for (f in (a as FragmentActivity).supportFragmentManager.fragments)
            if (f is DialogFragment && f.dialog?.isShowing == true) f.dialog!!.window!!.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.first { it.visibility == View.VISIBLE && (it as TextView).text.toString() == text }.performClick()
    }

    /** Pulls [list] down as for a refresh: the spinner shows and the list's refresh listener runs. */
    fun pull(front: Activity, list: androidx.swiperefreshlayout.widget.SwipeRefreshLayout) {
        list.isRefreshing = true
        val listener = androidx.swiperefreshlayout.widget.SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(list) as androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Phone.run(front, 0.2)
    }

    /** The result [child] finished with, handed back to [parent] as Android does. */
    fun returnResult(child: Activity, parent: Activity) {
        val s = shadowOf(child)
        shadowOf(parent).receiveResult(child.intent, s.resultCode, s.resultIntent)
    }

    private fun walk(v: View, out: MutableList<String>) {
        if (v.visibility != View.VISIBLE) return
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), out)
    }
}
