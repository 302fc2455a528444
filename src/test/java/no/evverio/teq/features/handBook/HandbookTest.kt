package no.evverio.teq.features.handBook

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.utils.AppHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HandbookTest {

    private fun openHandbook(): HomeActivity {
        val home = Driver.home()
        Driver.menu(home, AppHelper.HAND_BOOOK_TAB)
        Phone.run(home, 5.0) { Phone.texts(it).contains("1. Emergency numbers") }
        return home
    }

    /** Taps the row of [listId] showing [text], then waits until [until] holds. */
    private fun tap(home: HomeActivity, listId: Int, text: String, until: () -> Boolean) {
        val list = home.findViewById<RecyclerView>(listId)
        val row = list.getChildAt(Driver.rows(list).indexOf(text))
        Driver.tap(row.findViewById<View>(R.id.tv_title_top) ?: row.findViewById<View>(R.id.tv_handbook_navigation_title) ?: row)
        Phone.run(home, 5.0) { until() }
    }

    private fun posts(home: HomeActivity) = Driver.rows(home.findViewById(R.id.rv_handbook_post)).map { it.substringBefore(" | ") }

    /** The first top category opens with its sub-categories and posts; sub-categories build the breadcrumb, which leads back; a post expands. */
    @Test
    fun driverBrowsesCategoriesBreadcrumbAndExpandsAPost() {
        val home = openHandbook()
        assertEquals(listOf("Safety", "Vehicle", "Routes"), Driver.rows(home.findViewById(R.id.rv_handbook_category_top)))
        assertEquals(listOf("- Accidents", "- Fire"), Driver.rows(home.findViewById(R.id.rv_handbook_category)))

        tap(home, R.id.rv_handbook_category_top, "Routes") { posts(home) == listOf("6. Line 31 stops") }
        assertEquals(listOf("6. Line 31 stops"), posts(home))
        tap(home, R.id.rv_handbook_category, "- Lines") { posts(home).firstOrNull() == "8. Line 1" }
        tap(home, R.id.rv_handbook_category, "- Night lines") { posts(home).firstOrNull() == "26. Line 19" }
        val trail = home.findViewById<RecyclerView>(R.id.rv_handbook_navigation)
        assertEquals(View.VISIBLE, trail.visibility)
        assertEquals(listOf("Lines", "Night lines"), Driver.rows(trail))
        assertEquals("26. Line 19", posts(home).first())

        // Back to "Lines": the trail drops what followed it and its posts load again
        tap(home, R.id.rv_handbook_navigation, "Lines") { posts(home).firstOrNull() == "8. Line 1" }
        assertEquals(listOf("Lines"), Driver.rows(trail))
        assertEquals("8. Line 1", posts(home).first())

        // Another top category clears the trail; a post's arrow opens and closes its text
        tap(home, R.id.rv_handbook_category_top, "Vehicle") { posts(home).firstOrNull() == "4. Daily vehicle check" }
        assertEquals(View.GONE, trail.visibility)
        val post = home.findViewById<RecyclerView>(R.id.rv_handbook_post)
        Driver.tap(post.getChildAt(0).findViewById<View>(R.id.iv_handbook_details))
        Phone.run(home, 0.3)
        assertEquals(View.VISIBLE, post.getChildAt(0).findViewById<View>(R.id.web_view_description).visibility)
        Driver.tap(post.getChildAt(0).findViewById<View>(R.id.iv_handbook_details))
        Phone.run(home, 0.3)
        assertEquals(View.GONE, post.getChildAt(0).findViewById<View>(R.id.web_view_description).visibility)
    }

    /** A search pages through all its hits; clear empties the field; the footer leads to the time sheets. */
    @Test
    fun driverSearchesPagesClearsAndLeavesByTheFooter() {
        val home = openHandbook()
        val search = Driver.tap(home, R.id.tv_handbook_filter, 3.0) { it is FilteredHandbookListActivity } as FilteredHandbookListActivity
        val field = search.findViewById<EditText>(R.id.et_handbook_filter)
        val list = search.findViewById<RecyclerView>(R.id.rv_handbook_filtered_list)
        // An empty field is not searched
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Phone.run(search, 0.5)
        assertNull(list.adapter)
        // The finger on the field: it takes the focus (Robolectric's activity is told which view has it)
        field.requestFocus()
        shadowOf(search).setCurrentFocus(field)
        field.setText("line")
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.iv_clear).visibility)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Phone.run(search, 5.0) { list.adapter?.itemCount == 10 }
        // 22 posts name a line: the second and the third page follow as the list scrolls
        for (count in listOf(20, 22)) {
            Driver.scrollToEnd(search, list)
            Phone.run(search, 5.0) { list.adapter!!.itemCount == count }
            assertEquals(count, list.adapter!!.itemCount)
        }

        Driver.tap(search.findViewById<View>(R.id.iv_clear))
        assertEquals("", field.text.toString())
        assertEquals(View.VISIBLE, search.findViewById<View>(R.id.iv_search).visibility)

        Driver.tap(search.findViewById<View>(R.id.footer_layout_time_sheet))
        val back = Phone.run(search, 5.0) { it is HomeActivity } as HomeActivity
        assertEquals(AppHelper.TIME_SHEET_TAB, back.intent.getIntExtra(AppHelper.MENU_POSTION_KEY, -1))
        Phone.run(back, 3.0) { it.findViewById<View>(R.id.tv_time_sheet_date) != null }
        assertTrue(back.supportFragmentManager.fragments.any { it is TimeSheetFragment })
    }

    /** Opens the search screen and searches [word]; returns it once the first page of hits shows. */
    private fun search(word: String): FilteredHandbookListActivity {
        val search = Driver.tap(openHandbook(), R.id.tv_handbook_filter, 3.0) { it is FilteredHandbookListActivity } as FilteredHandbookListActivity
        val field = search.findViewById<EditText>(R.id.et_handbook_filter)
        field.requestFocus()
        shadowOf(search).setCurrentFocus(field)
        field.setText(word)
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Phone.run(search, 5.0) { search.findViewById<RecyclerView>(R.id.rv_handbook_filtered_list).adapter?.itemCount == 10 }
        return search
    }

    /** Scrolls [list] to its end for each count, and sees the hits reach it. */
    private fun pages(search: FilteredHandbookListActivity, list: RecyclerView, vararg counts: Int) {
        for (count in counts) {
            Driver.scrollToEnd(search, list)
            Phone.run(search, 5.0) { list.adapter!!.itemCount == count }
            assertEquals(count, list.adapter!!.itemCount)
        }
    }

    /** Text typed after a search but not searched leaves the later pages to the search shown. */
    @Test
    fun laterPagesFollowTheSearchShownNotTheEditedField() {
        val search = search("line")
        search.findViewById<EditText>(R.id.et_handbook_filter).setText("fire")
        pages(search, search.findViewById(R.id.rv_handbook_filtered_list), 20, 22)
    }

    /** The same search run again pages through its 22 hits once. */
    @Test
    fun aSearchRunAgainPagesItsHitsOnce() {
        val search = search("line")
        val list = search.findViewById<RecyclerView>(R.id.rv_handbook_filtered_list)
        val first = list.adapter
        search.findViewById<EditText>(R.id.et_handbook_filter).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Phone.run(search, 5.0) { list.adapter !== first && list.adapter!!.itemCount == 10 }
        pages(search, list, 20, 22)
    }
}
