/*
 * Shows one tab's assignments in a pull-to-refresh list and opens a details screen when an item is
 * tapped. onCreateView injects the presenter and settles the tab name. onViewCreated attaches the
 * presenter, asks it for the list and installs an empty adapter. The presenter answers through
 * initAssignmentList and dismissRefreshLayout. Later requests come from a swipe, from an EventBus
 * event, or from onResume when the refresh flag is set. Each result replaces both the list and the
 * adapter.
 */
package no.evverio.teq.features.assignment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger

import java.util.Date

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_assignment_list.view.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isRequireRefresh

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AssignmentListFragment : BaseFragment(), AssignmentListMvpView, AssignmentListAdapter.AssignmentListListener {

    @Inject
    lateinit var presenter: AssignmentListPresenter<AssignmentListMvpView>
    /**
     * OnAssignmentClick indexes into this list by adapter position, so it must stay the same list
     * that the current adapter was built from.
     */
    var assignmentList: List<AssignmentModel> = arrayListOf()
    /**
     * Reading this before onViewCreated assigns it throws, because of the notNull delegate.
     */
    var adapter: AssignmentListAdapter by Delegates.notNull()
    /**
     * Sent to the server as the tab key, and compared with "new" to decide whether to update the
     * menu badge.
     */
    var tabName: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Injection must happen before onViewCreated, which uses the presenter.
        fragmentComponent.inject(this)
        val v = inflater.inflate(R.layout.fragment_assignment_list, container, false)

        // The "tab" argument is lowercased; the `!!` throws if the fragment was created without
        // arguments.
        tabName = arguments!!.getString("tab").toLowerCase()
        // The tab position overrides the tab name for the fixed tabs
        when (arguments!!.getInt("tab_position")) {
            // Positions other than 0 to 2 keep the lowercased argument; for example, a "tab" of
            // "All" at position 3 becomes "all".
            0 -> tabName = "new"
            1 -> tabName = "today"
            2 -> tabName = "upcoming"
        }
        return v
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onResume() {
        super.onResume()
        try {
            // Any exception from registering, such as when the fragment is already subscribed, is
            // printed and ignored, and the refresh check below still runs.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Both date bounds are the current time, formatted as yyyy-MM-dd HH:mm:ss.
        if (isRequireRefresh) {
            val date = getStringFromDate(Date(), "yyyy-MM-dd HH:mm:ss")
            presenter.getAssignmentList(tabName, date, date)
        }
    }

    override fun onStop() {
        super.onStop()
        // This pairs with the registration in onResume, so no events are delivered between onStop
        // and the next resume.
        EventBus.getDefault().unregister(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view is attached before the request so that the presenter's callbacks have a target.
        presenter.attachView(this)
        val date = getStringFromDate(Date(), "yyyy-MM-dd HH:mm:ss")
        presenter.getAssignmentList(tabName, date, date)

        requireView().rv_assignment_list.layoutManager = LinearLayoutManager(activity)
        // The list starts empty until the presenter's first result replaces it in
        // initAssignmentList.
        assignmentList = arrayListOf()
        adapter = AssignmentListAdapter(activity!!, assignmentList, this)
        requireView().rv_assignment_list.adapter = adapter

        // A swipe starts a fresh request; the spinner stops only when the presenter calls
        // dismissRefreshLayout.
        requireView().layout_refresh_assignment_list.setOnRefreshListener {
            val dateNew = getStringFromDate(Date(), "yyyy-MM-dd HH:mm:ss")
            presenter.getAssignmentList(tabName, dateNew, dateNew)
        }
        requireView().layout_refresh_assignment_list.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
    }

    override fun OnAssignmentClick(position: Int) {
        if (assignmentList.isNotEmpty()) {
            // Fixed trips open FixedAssignmentDetailsActivity and every other trip type opens the
            // normal details screen; both receive the trip's id and name.
            if (assignmentList[position].tripType == AppHelper.TRIP_TYPE_FIXED) {

                val detailsIntent = Intent(activity, FixedAssignmentDetailsActivity::class.java)
                detailsIntent.putExtra(AppHelper.TRIP_ID, assignmentList[position].id)
                detailsIntent.putExtra(AppHelper.TRIP_NAME, assignmentList[position].name)
                startActivity(detailsIntent)
            } else {
                val detailsIntent = Intent(activity, AssignmentDetailsNormalActivity::class.java)
                detailsIntent.putExtra(AppHelper.TRIP_ID, assignmentList[position].id)
                detailsIntent.putExtra(AppHelper.TRIP_NAME, assignmentList[position].name)
                startActivity(detailsIntent)
            }
        } else {
            // When no assignments are loaded, a click only redraws the adapter.
            adapter.notifyDataSetChanged()
        }
    }

    override fun initAssignmentList(result: List<AssignmentModel>) {
        // Results that arrive after the view or the activity is gone are dropped.
        if (view == null || activity == null) return
        assignmentList = result
        // A new adapter is built for each result, so the click handler and the adapter share the
        // same list.
        adapter = AssignmentListAdapter(activity!!, assignmentList, this)
        requireView().rv_assignment_list.adapter = adapter
        adapter.notifyDataSetChanged()
        // Only the "new" tab sets the badge on menu item 0 to the assignment count; the cast
        // requires the host to be HomeActivity.
        if (tabName.toLowerCase() == "new") {
            (activity as HomeActivity).setNavigationMenuItemNotification(0, assignmentList.size)
        }
    }

    override fun dismissRefreshLayout() {
        try {
            // The catch covers requireView throwing when the view has already been destroyed.
            if (requireView().layout_refresh_assignment_list.isRefreshing) {
                requireView().layout_refresh_assignment_list.isRefreshing = false
            }
        } catch (ex: Exception) {
            Logger.e("Error:  ${ex.message}")
        }

    }

    /**
     * Any Int? event posted to EventBus triggers a re-fetch on the main thread; the value itself
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewAssignmentAssigned(value: Int?) {
        val date = getStringFromDate(Date(), "yyyy-MM-dd HH:mm:ss")
        presenter.getAssignmentList(tabName, date, date)
    }
}
