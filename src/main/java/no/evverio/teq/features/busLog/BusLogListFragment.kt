/*
 * Lists the current vehicle's bus logs. Each onResume and each swipe-to-refresh asks the presenter
 * for logs of myVehiclePrimaryKey. The presenter answers through updateBusLogList, which stops the
 * refresh spinner and swaps in a new list and adapter. The create button opens
 * CreateBusLogActivity with no id, while a row tap opens it with BUS_LOG_ID set. Injection and
 * attachView happen in onCreateView, before any request, and the presenter is detached when the
 * view is torn down.
 */
package no.evverio.teq.features.busLog

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_bus_log.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.createBusLog.CreateBusLogActivity
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.models.response.BusLogListResponse
import no.evverio.teq.networkIO.myVehiclePrimaryKey

import org.jetbrains.anko.sdk25.coroutines.onClick

class BusLogListFragment : BaseFragment(), BusLogListMvpView, BusLogListener {
    @Inject
    lateinit var presenter: BusLogListPresenter<BusLogListMvpView>
    /**
     * Holds the total reported by the latest response.
     */
    var total: Int = 0
    var busLogtList = mutableListOf<BusLogModel>()
    /**
     * Reading this before the first updateBusLogList throws IllegalStateException.
     */
    var adapter: BusLogAdapter by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must run before attachView, because presenter is lateinit until injected.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        return layoutInflater.inflate(R.layout.fragment_bus_log, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_bus_log_list.layoutManager = LinearLayoutManager(activity)
        bt_create_new.onClick {
            val intent = Intent(activity, CreateBusLogActivity::class.java)
            startActivity(intent)
        }
        swipe_refresh_bus_log_list_layout.setOnRefreshListener {
            presenter.requestForBusLogList(myVehiclePrimaryKey)
        }
    }

    override fun onDestroyView() {
        // A list that comes after this has no view to show it in.
        dismissLoadingDialog()
        presenter.detachView()
        super.onDestroyView()
    }

    override fun updateBusLogList(busLogListResposne: BusLogListResponse) {
        dismissRefreshLayout()
        total = busLogListResposne.total
        busLogtList = busLogListResposne.result.toMutableList()
        // Each response replaces both the list and the adapter rather than appending to the old
        // one.
        adapter = BusLogAdapter(this)
        adapter.setList(busLogtList)
        rv_bus_log_list.adapter = adapter
    }

    override fun dismissRefreshLayout() {
        // Any exception while touching the layout is logged and swallowed.
        try {
            if (swipe_refresh_bus_log_list_layout.isRefreshing) {
                swipe_refresh_bus_log_list_layout.isRefreshing = false
            }
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
        }

    }

    override fun onViewClick(id: Int) {
        val intent = Intent(activity, CreateBusLogActivity::class.java)
        intent.putExtra(CreateBusLogActivity.BUS_LOG_ID, id)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from CreateBusLogActivity shows new or edited
        // logs.
        presenter.requestForBusLogList(myVehiclePrimaryKey)
    }
}
