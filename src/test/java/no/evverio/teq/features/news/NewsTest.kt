/*
 * Tests the news screen under Robolectric against the stub server. It checks each tab's list,
 * paging, refresh and the unread count in the drawer, then the article screen's next, previous,
 * bookmark, readers and footer actions. Expected values come from the same API the app calls,
 * built fresh by the api getter and read with blockingFirst. The assertions therefore compare
 * screen state with the server's current answer rather than with fixed strings. tabs() finds the
 * NewsListFragment for each tab name inside NewsHomeFragment, and titles() reads a tab's held list
 * while checking that its first card shows the first title.
 */
package no.evverio.teq.features.news

import android.app.Dialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import no.evverio.teq.Phone
import no.evverio.teq.R
import no.evverio.teq.features.Driver
import no.evverio.teq.features.handBook.HandbookFragment
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.news.details.NewsDetailsActivity
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.NewsHelper
import no.evverio.teq.utils.getUserSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * Being a getter, each use builds a new API service through NetworkModule.
     */
    private val api get() = NetworkModule().provideApiService()

    /** The server's titles of a tab, newest first. */
    private fun serverTitles(tab: String) = api.getNewsList(tab, 1, 10).blockingFirst().news!!.map { it.title }

    /**
     * single() requires exactly one NewsHomeFragment. associateBy keys each list fragment by
     * tabName, so a tab not yet created is simply absent from the map.
     */
    private fun tabs(home: HomeActivity) =
            home.supportFragmentManager.fragments.filterIsInstance<NewsHomeFragment>().single().childFragmentManager.fragments
                    .filterIsInstance<NewsListFragment>().associateBy { it.tabName }

    /** The titles the tab holds; the first card on screen shows the first one. */
    private fun titles(fragment: NewsListFragment): List<String> {
        val cards = fragment.requireView().findViewById<RecyclerView>(R.id.rv_news_list)
        // The card check is skipped for an empty list, where no card exists. If a card exists but
        // has no title view, null is compared with a title and the assertion fails.
        if (fragment.newstList.isNotEmpty())
            assertEquals(fragment.newstList[0].title, cards.getChildAt(0)?.findViewById<TextView>(R.id.tv_title)?.text?.toString())
        return fragment.newstList.map { it.title }
    }

    private fun openNews(): HomeActivity {
        val home = Driver.home()
        Driver.menu(home, AppHelper.NEWS_TAB)
        // The latest tab holding any articles marks the news screen as loaded.
        Phone.run(home, 5.0) { tabs(home)[NewsHelper.NEWS_LATEST]?.newstList?.isNotEmpty() == true }
        return home
    }

    /** The new/all/favourite tabs show the server's articles; the list stops asking at its last page; a pull reloads; the drawer counts the unread. */
    @Test
    fun driverBrowsesTabsRefreshesAndSeesTheUnreadCount() {
        val home = openNews()
        // The unread count is read from the server for the logged-in employee, and the test
        // requires it to be at least one.
        val unread = api.requestForUnreadNewsCount(getUserSession().employeeId).blockingFirst().unreadNews
        assertTrue(unread > 0)
        // The drawer row at adapter position NEWS_TAB carries the badge, which must show the
        // server's number as text.
        val menuRow = home.findViewById<RecyclerView>(R.id.rv_navigation_list).findViewHolderForAdapterPosition(AppHelper.NEWS_TAB)!!
        assertEquals(unread.toString(), menuRow.itemView.findViewById<TextView>(R.id.tv_notification_count).text.toString())

        // serverTitles asks for page 1 with 10 per page, so this compares up to ten titles in
        // their order.
        assertEquals(serverTitles(NewsHelper.NEWS_LATEST), titles(tabs(home)[NewsHelper.NEWS_LATEST]!!))
        val tabLayout = home.findViewById<TabLayout>(R.id.tab_filter)
        // Tab positions 1 and 2 are paired with the all and favourites tab names. Each is
        // selected, waited on until it holds articles and then compared with the server.
        for ((position, tab) in listOf(1 to NewsHelper.NEWS_ALL, 2 to NewsHelper.NEWS_FAVORITES)) {
            tabLayout.getTabAt(position)!!.select()
            Phone.run(home, 5.0) { tabs(home)[tab]?.newstList?.isNotEmpty() == true }
            assertEquals(serverTitles(tab), titles(tabs(home)[tab]!!))
        }

        // All articles fit on page 1: reaching the end asks for no page 2
        val all = tabs(home)[NewsHelper.NEWS_ALL]!!
        Driver.scrollToEnd(home, all.requireView().findViewById(R.id.rv_news_list))
        Phone.run(home, 1.0)
        // The page stays 1 after scrolling to the end, so no second page was requested, and the
        // held list matches the server's page-1 size.
        assertEquals(1, all.page)
        assertEquals(serverTitles(NewsHelper.NEWS_ALL).size, all.newstList.size)

        Driver.pullToRefresh(all.requireView().findViewById(R.id.layout_refresh_news_list))
        Phone.run(home, 3.0)
        // After the pull, the tab still matches the server's page 1 title for title.
        assertEquals(serverTitles(NewsHelper.NEWS_ALL), titles(all))
    }

    /** An article opens; next moves on and the bookmark, the favourites tab and the readers follow the article shown; the footer leads on. */
    @Test
    fun driverReadsMovesBookmarksAndSeesReaders() {
        val home = openNews()
        val tabLayout = home.findViewById<TabLayout>(R.id.tab_filter)
        // Selecting all, then favourites, then all again creates the favourites fragment early, so
        // it can be found after returning from the article.
        tabLayout.getTabAt(1)!!.select()
        Phone.run(home, 5.0) { tabs(home)[NewsHelper.NEWS_ALL]?.newstList?.isNotEmpty() == true }
        tabLayout.getTabAt(2)!!.select()
        Phone.run(home, 5.0) { tabs(home)[NewsHelper.NEWS_FAVORITES] != null }
        tabLayout.getTabAt(1)!!.select()
        val all = tabs(home)[NewsHelper.NEWS_ALL]!!
        // The all tab's first and second articles are the two that previous and next move between.
        val first = all.newstList[0]
        val list = all.requireView().findViewById<RecyclerView>(R.id.rv_news_list)
        Driver.tap(list.getChildAt(0).findViewById<View>(R.id.tv_start_reading))
        // Waits until the details screen shows the first article's id.
        val article = Phone.run(home, 5.0) { it is NewsDetailsActivity && it.detailsData.id == first.id } as NewsDetailsActivity
        assertTrue(Phone.texts(article).contains(first.title))
        assertTrue(Phone.texts(article).contains("By ${first.author_name}"))
        // The newest article has no previous one: that arrow does nothing
        Driver.tap(article.findViewById<View>(R.id.backwordLayout))
        Phone.run(article, 0.5)
        assertEquals(first.id, article.detailsData.id)

        Driver.tap(article.findViewById<View>(R.id.forwordLayout))
        val second = all.newstList[1]
        Phone.run(article, 5.0) { article.detailsData.id == second.id }
        assertTrue(Phone.texts(article).contains(second.title))
        // The bookmark state is recorded before the tap, so the toggle can be checked in either
        // direction.
        val wasMarked = article.detailsData.is_news_bookmarked

        // The bookmark goes to the article shown, and its star turns
        Driver.tap(article.findViewById<View>(R.id.favoriteLayout))
        Phone.run(article, 5.0) { article.detailsData.is_news_bookmarked != wasMarked }
        assertEquals(second.id, article.detailsData.id)
        assertNotEquals(wasMarked, article.detailsData.is_news_bookmarked)
        // The server's favourites contain the second article exactly when it is now bookmarked: a
        // tap on an unmarked article adds it, and a tap on a marked one removes it.
        assertEquals(!wasMarked, serverTitles(NewsHelper.NEWS_FAVORITES).contains(second.title))

        // Who read it: the server's readers of this article
        Driver.tap(article.findViewById<View>(R.id.viewerLayout))
        Phone.run(article, 5.0) { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_viewer_name) != null }
        val readers = api.getNewsViewerList(second.id).blockingFirst().viewers
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        // The dialog shows the reader names joined with ", ", so readers A and B appear as "A, B".
        assertEquals(readers.joinToString(", "), dialog.findViewById<TextView>(R.id.tv_viewer_name).text.toString())
        dialog.dismiss()

        // Back in the list, Android hands over the screen's result: the favourites tab shows the change
        Driver.returnResult(article, home)
        val favourites = tabs(home)[NewsHelper.NEWS_FAVORITES]!!
        // Waits until the favourites tab has reloaded to the server's current list.
        Phone.run(home, 5.0) { titles(favourites) == serverTitles(NewsHelper.NEWS_FAVORITES) }
        assertEquals(!wasMarked, titles(favourites).contains(second.title))

        Driver.tap(article.findViewById<View>(R.id.footer_layout_handbook))
        // The footer opens a new HomeActivity, told apart from the first one by identity.
        val next = Phone.run(article, 5.0) { it is HomeActivity && it !== home } as HomeActivity
        // The menu position extra must be the handbook tab; -1 is returned only when the extra is
        // absent.
        assertEquals(AppHelper.HAND_BOOOK_TAB, next.intent.getIntExtra(AppHelper.MENU_POSTION_KEY, -1))
        Phone.run(next, 1.0)
        // After a short run, the new home must have a HandbookFragment attached.
        assertTrue(next.supportFragmentManager.fragments.any { it is HandbookFragment })
    }
}
