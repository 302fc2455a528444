/*
 * Supplies the news tabs to a pager, building a NewsListFragment per position and telling it its
 * tab through the arguments bundle. Titles and the tab count come from items.
 */
package no.evverio.teq.features.news

import android.os.Bundle
import android.os.Parcelable

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import no.evverio.teq.utils.NewsHelper

class NewsViewPagerAdapter(fragmentManager: FragmentManager,
                           private val items: List<String>) : FragmentStatePagerAdapter(
        fragmentManager) {

    /**
     * A fresh fragment is made on each call; the state adapter calls this when a page needs a
     * fragment it does not hold.
     */
    override fun getItem(position: Int): Fragment {
        val fragment = NewsListFragment()
        val bundle = Bundle()
        // Position 0 is latest, 1 is all and 2 is favourites, so the order of items must match.
        if(position == 0){
            bundle.putString(NewsHelper.TAB_NAME, NewsHelper.NEWS_LATEST)
        }else if(position == 1){
            bundle.putString(NewsHelper.TAB_NAME, NewsHelper.NEWS_ALL)
        }else if(position == 2){
            bundle.putString(NewsHelper.TAB_NAME, NewsHelper.NEWS_FAVORITES)
        }
        fragment.arguments = bundle
        return fragment
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return items[position]
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: Exception) {
            // Failures while restoring pager state are ignored
        }
    }

}
