/*
 * Drives the deviation screens end to end under Robolectric against the stub server. The first
 * test covers the three list tabs with paging, pull to refresh, expandable rows and the active
 * tab's smaller total. The second adds a deviation for a fixed trip. Both tests reach the list
 * through deviations(), which opens home and picks menu entry 2, and then shownList(), which waits
 * until the tab on screen has a resumed list fragment with a non-zero total. Assertions read
 * counts off each list's adapter and rows off the stub server's tables, so the expected numbers
 * depend on that data.
 */
package no.evverio.teq.features.deviation

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import java.util.Date
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.deviation.addDeviation.AddDeviationActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.networkIO.createAddDeviationRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import stubserver.ServerRows

/**
 * Every test in the class runs on a 400dp by 2000dp screen. The expand steps read view holders at
 * positions 0 and 1 through findViewHolderForAdapterPosition, which finds only holders that are
 * laid out.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class DeviationTest {

    /**
     * Opens home, picks navigation entry 2 and runs the home activity for 1.0. shownList then
     * expects a DeviationFragment there.
     */
    private fun deviations(): HomeActivity {
        val home = Driver.home()
        Driver.menu(home, 2)
        Phone.run(home, 1.0)
        return home
    }

    /** The list of the tab on screen, once its first page has come. */
    private fun shownList(home: HomeActivity): DeviationListFragment {
        val pager = home.findViewById<ViewPager>(R.id.view_pager_deviation)
        // single() throws unless exactly one DeviationFragment is attached, so a missing or
        // doubled deviation screen fails here.
        val deviation = home.supportFragmentManager.fragments.filterIsInstance<DeviationFragment>().single()
        lateinit var list: DeviationListFragment
        Phone.run(home, 6.0) {
            // Pager pages map by index to filter types: currentItem 0 is "latest", 1 "active" and
            // 2 "all". If no list fragment with that filter is attached yet, the block returns
            // false and the wait goes on, so the lateinit list is set only once one is found.
            list = deviation.childFragmentManager.fragments.filterIsInstance<DeviationListFragment>()
                .firstOrNull { it.filterType == listOf("latest", "active", "all")[pager.currentItem] } ?: return@run false
            // A total above zero means the tab's first page has arrived.
            list.isResumed && list.adapter.totalItem > 0
        }
        return list
    }

    @Test
    fun deviationTabsWithPagingRefreshAndExpandedRows() {
        // Driver.home() runs before the API service is built, but only the API service is kept.
        val api = Driver.home().let { NetworkModule().provideApiService() }
        // Looks up the id of trip T-105 in the stub server's trips table; first throws if no such
        // trip exists.
        val trip = ServerRows.rows("trips").first { it.get("name").asString == "T-105" }.get("id").asInt
        // Ten deviations are posted straight through the API, and blockingFirst waits for each, so
        // all ten exist before the screen loads. Their descriptions run from "Late start 0" to
        // "Late start 9".
        repeat(10) { api.requestToAddDeviation(createAddDeviationRequestBody(trip, "regular", 2, Date(), "Late start $it")).blockingFirst() }
        val home = deviations()
        assertTrue(Phone.texts(home).containsAll(listOf("Latest", "Active", "All")))
        val latest = shownList(home)
        val rows = latest.view!!.findViewById<RecyclerView>(R.id.rv_deviation_list)
        // A page holds 10 rows while the total is larger, so more pages remain for the scroll
        // below.
        assertEquals(10, latest.adapter.itemCount)
        assertTrue(latest.adapter.totalItem > 10)

        // Scrolling to the end loads the next page
        rows.scrollToPosition(9)
        rows.scrollBy(0, 5000)
        Phone.run(home, 4.0) { latest.adapter.itemCount > 10 }
        // After the next load, every row the server counted is in the adapter.
        assertEquals(latest.adapter.totalItem, latest.adapter.itemCount)

        // Pull to refresh starts again at page 1
        rows.scrollToPosition(0)
        Phone.run(home, 0.3)
        Driver.pullToRefresh(latest.view!!.findViewById(R.id.layout_refresh_deviation_list))
        // The wait ends once the list is back to exactly 10 rows, the size of page 1.
        val refreshed = Phone.run(home, 4.0) { latest.adapter.itemCount == 10 }
        assertEquals(10, latest.adapter.itemCount)

        // Expanding a row shows its details; expanding another closes the first
        fun details(position: Int) = rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.layout_deviation_details)
        fun expand(position: Int) = rows.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.iv_deviation_details).performClick()
        Driver.pass(refreshed, 100, 0.2)
        expand(0); Driver.pass(refreshed, 100, 0.2)
        assertEquals(View.VISIBLE, details(0).visibility)
        expand(1); Driver.pass(refreshed, 100, 0.2)
        assertEquals(View.GONE, details(0).visibility)
        assertEquals(View.VISIBLE, details(1).visibility)

        // The active tab leaves out the treated one
        home.findViewById<ViewPager>(R.id.view_pager_deviation).currentItem = 1
        val active = shownList(home)
        // The active total equals latest's total minus one, so exactly one deviation is left out
        // of the active tab.
        assertEquals(latest.adapter.totalItem - 1, active.adapter.totalItem)
    }

    @Test
    fun addADeviationForAFixedTripFromTheDeviationScreen() {
        val home = deviations()
        shownList(home)
        home.findViewById<View>(R.id.iv_add_deviation).performClick()
        // The result is cast to the add screen that the condition matched. A non-null trip spinner
        // adapter marks that the trip list has loaded.
        val add = Phone.run(home, 6.0) { it is AddDeviationActivity && it.findViewById<Spinner>(R.id.sp_deviation_trip).adapter != null } as AddDeviationActivity
        // There is one category spinner entry per row of the stub server's deviation_categories
        // table.
        assertEquals(ServerRows.rows("deviation_categories").size, add.findViewById<Spinner>(R.id.sp_deviation_category).adapter.count)
        assertTrue(Phone.texts(add).any { it.startsWith("T-1") })
        // Before this tap the trips shown start with "T-1"; after tapping fixed, trips starting
        // with "F-1" appear.
        add.findViewById<View>(R.id.tv_trip_type_fixed).performClick()
        Phone.run(add, 4.0) { Phone.texts(it).any { t -> t.startsWith("F-1") } }
        assertTrue(Phone.texts(add).any { it.startsWith("F-1") })

        // Empty description: the message, nothing sent
        val count = ServerRows.rows("deviations").size
        add.findViewById<View>(R.id.tv_add_deviation_submit).performClick()
        Phone.run(add, 0.5)
        assertEquals(add.getString(R.string.description_required), ShadowToast.getTextOfLatestToast())
        assertEquals(count, ServerRows.rows("deviations").size)

        add.findViewById<EditText>(R.id.et_add_deviation_description).setText("Door sensor fault")
        add.findViewById<View>(R.id.tv_add_deviation_submit).performClick()
        // A successful submit finishes the add screen, so the wait ends on isFinishing.
        Phone.run(add, 4.0) { it.isFinishing }
        assertEquals(add.getString(R.string.deviation_created_successfully), ShadowToast.getTextOfLatestToast())
        // The newest server row is taken as the one just added; its trip_type "fixed" follows from
        // the fixed-trip tap.
        val added = ServerRows.rows("deviations").last()
        assertEquals("Door sensor fault", added.get("description").asString)
        assertEquals("fixed", added.get("trip_type").asString)

        // Back on the list, a refresh shows it
        val latest = shownList(home)
        Driver.pullToRefresh(latest.view!!.findViewById(R.id.layout_refresh_deviation_list))
        Phone.run(home, 4.0) { Phone.texts(it).contains("Door sensor fault") }
        assertTrue(Phone.texts(home).contains("Door sensor fault"))
    }
}
