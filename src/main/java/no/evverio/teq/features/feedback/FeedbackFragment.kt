/*
 * Shows two tabs, "Monthly" and "Yearly", over a view pager and opens on the second. onCreate
 * builds the adapter from the child fragment manager and the tab titles. onViewCreated then
 * attaches it and links the tab strip to the pager.
 */
package no.evverio.teq.features.feedback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_feedback.view.*
import kotlin.properties.Delegates
import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment

class FeedbackFragment : BaseFragment() {

    /**
     * Reading this before onCreate assigns it throws.
     */
    var adapter: FeedbackViewPagerAdater by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter = FeedbackViewPagerAdater(childFragmentManager, getTabList())
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().viewPager.adapter = adapter
        // The adapter is set first, so the tabs are built from its pages and tabCount is two.
        requireView().tab_filter.setupWithViewPager(requireView().viewPager)
        requireView().viewPager.offscreenPageLimit = 2
        setTabPosition(1)
    }

    private fun setTabPosition(position: Int) {
        // Out-of-range positions are ignored, so position 1 selects "Yearly" and 5 does nothing.
        if (position >= 0 && position < requireView().tab_filter.tabCount) {
            requireView().viewPager.currentItem = position
        }
    }

    private fun getTabList(): ArrayList<String> {
        return ArrayList<String>().also {
            it.add("Monthly")
            it.add("Yearly")
        }
    }
}
