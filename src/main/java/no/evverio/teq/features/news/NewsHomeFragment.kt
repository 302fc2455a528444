/*
 * Builds a tabbed news screen: onCreate makes the pager adapter from three localized tab titles,
 * and onViewCreated hands it to the ViewPager and links the TabLayout to it. The adapter must
 * exist before the view is set up, so this order of lifecycle calls matters.
 */
package no.evverio.teq.features.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_news_home.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment

class NewsHomeFragment : BaseFragment() {


    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    var adapter by Delegates.notNull<NewsViewPagerAdapter>()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_news_home, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // childFragmentManager ties the pages' fragments to this fragment.
        adapter = NewsViewPagerAdapter((childFragmentManager), getTabList())

    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager.adapter = adapter
        tab_filter.setupWithViewPager(viewPager)
    }

    private fun setTabPosition(position: Int) {
        // Positions outside the tab range are ignored; with three tabs, 3 or -1 leaves the page
        // unchanged.
        if (position >= 0 && position < tab_filter.tabCount)
            viewPager.currentItem = position
    }


    /**
     * The order of adds sets the order of the tabs: new at 0, all at 1, favorites at 2.
     */
    private fun getTabList(): ArrayList<String> {
        var tabList = ArrayList<String>()
        tabList.add(getString(R.string.new_articles))
        tabList.add(getString(R.string.all_articles))
        tabList.add(getString(R.string.my_favorites))

        return tabList
    }

}
