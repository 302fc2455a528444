/*
 * Shows one tab of a paged deviation list: the injected presenter fetches pages, and each response
 * is appended to a DeviationListAdapter in a RecyclerView. Resuming the fragment or pulling to
 * refresh installs a new empty adapter and requests page 1. Scrolling near the end requests the
 * next page. The isLoadingPage flag allows one page request at a time, and dismissRefreshLayout
 * clears it; the presenter also calls that method when a request fails.
 */
package no.evverio.teq.features.deviation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.orhanobut.logger.Logger
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_deviation_list.view.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo

class DeviationListFragment : BaseFragment(), DeviationListMvpView {

    @Inject
    lateinit var presenter: DeviationListPresenter<DeviationListMvpView>

    /**
     * This adapter is replaced on every resume and refresh. The scroll listener and
     * updateDeviationList therefore read this property each time instead of keeping their own
     * reference.
     */
    var adapter: DeviationListAdapter by Delegates.notNull()

    private var isLoadingPage = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_deviation_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fragmentComponent.inject(this)
        presenter.attachView(this)

        this.view!!.rv_deviation_list.layoutManager = LinearLayoutManager(activity!!)

        val lastVisiblePosition = (this.view!!.rv_deviation_list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        adapter = DeviationListAdapter(context = activity!!, items = arrayListOf(), tabPosition = tabPosition)
        this.view!!.rv_deviation_list.adapter = adapter
        this.view!!.rv_deviation_list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // With 10 items loaded, a last visible index of 8 or more meets the end condition
                // below. Paging stops once itemCount reaches the totalItem reported by the last
                // response.
                val currentLastVisible = (recyclerView.layoutManager as? LinearLayoutManager)
                        ?.findLastVisibleItemPosition() ?: lastVisiblePosition
                // The page number is derived from the loaded item count. With 20 items and a
                // threshold of 10, page is 2, so the request below asks for page 3.
                var page = adapter.itemCount / adapter.itemThreshold

                // Load the next page once the list is scrolled close to its end
                if (!isLoadingPage && currentLastVisible >= (adapter.itemCount - 2) && adapter.itemCount < adapter.totalItem) {
                    isLoadingPage = true
                    presenter.requestForDeviationList(filterType, ++page, adapter.itemThreshold)
                }
            }
        })

        this.view!!.layout_refresh_deviation_list.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                val fragmentView = this@DeviationListFragment.view!!
                val lastVisiblePosition = (fragmentView.rv_deviation_list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The empty adapter drops the old rows so the page 1 response starts the list
                // again. Resetting the flag lets scroll paging resume.
                adapter = DeviationListAdapter(context = activity!!, items = arrayListOf(), tabPosition = tabPosition)
                this@DeviationListFragment.view!!.rv_deviation_list.adapter = adapter
                isLoadingPage = false

                presenter.requestForDeviationList(filterType, 1, adapter.itemThreshold)
            }
        })

        this.view!!.layout_refresh_deviation_list.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        )
    }

    override fun onResume() {
        super.onResume()
        // Every resume re-attaches the view and reloads from page 1 into a new empty adapter, so
        // the list is rebuilt each time the fragment returns.
        presenter.attachView(this)

        val lastVisiblePosition = (view!!.rv_deviation_list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
        adapter = DeviationListAdapter(context = activity!!, items = arrayListOf(), tabPosition = tabPosition)
        view!!.rv_deviation_list.adapter = adapter
        isLoadingPage = false

        presenter.requestForDeviationList(filterType, 1, adapter.itemThreshold)
    }

    override fun updateDeviationList(response: DeviationListResponsePojo) {
        // Each response appends rather than replaces, so pages accumulate until the next resume or
        // refresh. totalItem sets the limit for scroll paging.
        adapter.add(response.items)
        adapter.totalItem = response.totalItem

        dismissRefreshLayout()
    }

    /**
     * This runs after a page arrives, after a request error and when there is no network, so it
     * always releases the paging guard.
     */
    override fun dismissRefreshLayout() {
        isLoadingPage = false
        try {
            if (view!!.layout_refresh_deviation_list.isRefreshing)
                view!!.layout_refresh_deviation_list.isRefreshing = false
        } catch (e: Exception) {
            Logger.e("Refresh layout Error:  ${e.message}")
        }
    }

    /**
     * Tab 1 maps to active, tab 2 to all, and 0 or any other position to latest. This filter is
     * sent with every request.
     */
    val filterType: String
        get() = when (tabPosition) {
            1 -> "active"
            2 -> "all"
            else -> "latest"
        }


    /**
     * Reads the position that the pager adapter stores in the arguments. It gives 0 when there are
     * no arguments or reading them throws.
     */
    private val tabPosition: Int
        get() = try {
            arguments?.getInt("position") ?: 0
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
            0
        }

}
