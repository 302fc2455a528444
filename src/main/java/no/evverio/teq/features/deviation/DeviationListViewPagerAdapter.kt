/*
 * Builds one DeviationListFragment per tab title and passes the tab index under the position
 * argument. The fragment turns that index into its filter.
 */
package no.evverio.teq.features.deviation

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.orhanobut.logger.Logger

class DeviationListViewPagerAdapter(fragmentManager: FragmentManager, val items: List<String>) : FragmentStatePagerAdapter(fragmentManager) {

    override fun getItem(position: Int): Fragment {
        val deviationListFragment = DeviationListFragment()
        val bundle = Bundle()
        bundle.putInt("position", position)
        deviationListFragment.arguments = bundle
        return deviationListFragment
    }

    override fun getCount(): Int = items.size

    override fun getPageTitle(position: Int): CharSequence? = items[position]

    /**
     * Exceptions thrown while restoring saved fragment state are logged here instead of
     * propagating to the caller.
     */
    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
        try {
            super.restoreState(state, loader)
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
        }

    }
}
