package no.evverio.teq.features.deviation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_deviation.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.deviation.addDeviation.AddDeviationActivity

/**
 * The deviation tabs: latest, active and all, one DeviationListFragment each.
 */
class DeviationFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_deviation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title order is the tab position DeviationListFragment.filterType reads.
        view_pager_deviation.adapter = DeviationListViewPagerAdapter(childFragmentManager, arrayListOf(
                getString(R.string.deviation_tab_latest),
                getString(R.string.deviation_tab_active),
                getString(R.string.deviation_tab_all)))
        tab_layout_deviation.setupWithViewPager(view_pager_deviation)
        // The lists reload on resume, so a deviation added here shows on return.
        iv_add_deviation.setOnClickListener {
            startActivity(Intent(activity, AddDeviationActivity::class.java))
        }
    }
}
