/*
 * Hosts a four-tab ViewPager of assignment pages linked to a TabLayout, and picks the starting tab
 * from an optional "data" string argument. The adapter is built in onCreate from localized titles
 * and attached in onViewCreated once the layout exists. setTabPosition needs that view to be
 * present.
 */
package no.evverio.teq.features.assignment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment

class AssignmentFragment : BaseFragment() {
    companion object {
        const val DATA = "data"
    }

    /**
     * The notNull delegate throws if this is read before onCreate assigns it.
     */
    var adapter by Delegates.notNull<ViewPagerAdapter>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getTabList dereferences activity with !!, so this relies on the fragment already being
        // attached.
        adapter = ViewPagerAdapter(childFragmentManager, getTabList())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_assignment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        requireView().findViewById<TabLayout>(R.id.tab_filter)
            .setupWithViewPager(requireView().findViewById(R.id.viewPager))
        // Keeps up to four pages on each side alive, so with four tabs every page stays created
        // while switching.
        requireView().findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit = 4

        // Substrings are checked in order: "new" gives 0, "upcoming" or "open" give 2, "all" gives
        // 3, and anything else or a missing argument gives 1. For example, "all_open" matches
        // "open" first and selects 2.
        if (arguments?.getString(DATA) != null) {
            val data = arguments?.getString(DATA)!!
            if (data.contains("new")) {
                setTabPosition(0)
            } else if (arguments?.getString(DATA)!!.contains("upcoming"))
                setTabPosition(2)
            else if (arguments?.getString(DATA)!!.contains("open"))
                setTabPosition(2)
            else if (arguments?.getString(DATA)!!.contains("all"))
                setTabPosition(3)
            else
                setTabPosition(1)
        } else {
            setTabPosition(1)
        }

    }

    /**
     * Indexes outside the current tab count are ignored, which leaves the pager where it is.
     */
    fun setTabPosition(position: Int) {
        if (position >= 0 && position < requireView().findViewById<TabLayout>(R.id.tab_filter).tabCount)
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
    }

    /**
     * Titles are listed in the order new, today, upcoming, all, which yields four entries at
     * indexes 0 to 3.
     */
    private fun getTabList(): ArrayList<String> {
        return arrayListOf(
            activity!!.resources.getString(R.string.tab_new),
            activity!!.resources.getString(R.string.today),
            activity!!.resources.getString(R.string.upcoming),
            activity!!.resources.getString(R.string.all)
        )
    }
}
