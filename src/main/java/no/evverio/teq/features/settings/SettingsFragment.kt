/*
 * Hosts a two-tab settings screen, made of a ViewPager fed by a nested adapter and a TabLayout
 * that shows the page titles. The adapter is built in onCreate from resource strings. Once the
 * view exists, it is set on the pager, and the tab layout is then linked to that pager.
 */
package no.evverio.teq.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.settings.personalInformation.PersonalSettingsFragment

class SettingsFragment : BaseFragment() {

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    var adapter: ViewPagerAdapter by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The child fragment manager is used so the pages are managed as children of this
        // fragment.
        adapter = ViewPagerAdapter(childFragmentManager, getTabList())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assignment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // setupWithViewPager creates one tab per page and takes each tab's text from getPageTitle.
        requireView().findViewById<TabLayout>(R.id.tab_filter).
                setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
    }

    /**
     * The order must match getItem: index 0 is the personal page and index 1 is the security page.
     */
    private fun getTabList(): List<String> {
        val tabList = ArrayList<String>()

        tabList.add(getResourceText(R.string.personal_settings))
        tabList.add(getResourceText(R.string.security))

        return tabList
    }


    class ViewPagerAdapter(fragmentManager: FragmentManager, private val items: List<String>)
        : FragmentPagerAdapter(fragmentManager) {

        override fun getItem(position: Int): Fragment {
            // Only position 0 gives the personal page, and any other position gives the security
            // page. With two titles, the pager therefore has exactly these two pages.
            return if (position == 0) {
                PersonalSettingsFragment()
            } else {
                SecuritySettingsFragment()
            }
        }

        override fun getCount(): Int = items.size
        override fun getPageTitle(position: Int): CharSequence? = items[position]
    }

}
