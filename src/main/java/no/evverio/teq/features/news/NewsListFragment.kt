/*
 * Shows one news tab as a two-column grid, loading pages through the presenter, appending each new
 * page as the user scrolls and replacing everything on a swipe refresh. Every request goes through
 * presenter.getNewsList, and its response comes back through initNewsResponse, which reads the
 * page and isSwipe fields set before the request. Opening an article starts the details screen for
 * a result, and a reported change reloads the favourites tab.
 */
package no.evverio.teq.features.news

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.orhanobut.logger.Logger

import javax.inject.Inject

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.features.news.details.NewsDetailsActivity
import no.evverio.teq.models.NewsModel
import no.evverio.teq.models.response.NewsListResponse
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.NewsHelper

class NewsListFragment : BaseFragment(), NewsListMvpView, NewsListAdapter.NewsListListener {

    @Inject
    lateinit var presenter: NewsListPresenter<NewsListMvpView>
    var newstList = mutableListOf<NewsModel>()
    /**
     * Set only when the first non-empty response arrives; reading it earlier throws
     * IllegalStateException from the notNull delegate.
     */
    var adapter: NewsListAdapter by Delegates.notNull()
    var tabName: String = ""
    /**
     * True when the next response should replace the list rather than extend it; set by swipe
     * refresh and the favourites reload, and cleared once that response is handled.
     */
    var isSwipe = false

    /**
     * Page number of the latest request, starting at 1; the load-more callback sets it from the
     * adapter.
     */
    var page: Int = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        fragmentComponent.inject(this)
        val view = inflater.inflate(R.layout.fragment_news_list, container, false)

        tabName = arguments!!.getString(NewsHelper.TAB_NAME)!!

        presenter.attachView(this)
        page = 1
        presenter.getNewsList(tabName, page, AppHelper.PAGINATION_ITEM_SIZE)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.rv_news_list).layoutManager = GridLayoutManager(
                activity, 2)

        newstList = mutableListOf()
        // A pull resets to page 1 and marks the response as a replacement, so initNewsResponse
        // clears the old articles first.
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh_news_list).setOnRefreshListener {
            page = 1
            isSwipe = true
            presenter.getNewsList(tabName, page, AppHelper.PAGINATION_ITEM_SIZE);
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh_news_list).setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    override fun OnNewsClick(position: Int) {
        val intent: Intent = Intent(activity, NewsDetailsActivity::class.java)
        intent.putExtra(NewsHelper.TAB_NAME, tabName)
        // Positions from the adapter index newstList directly, because the adapter was built over
        // this same list.
        intent.putExtra(NewsHelper.NEWS_ID, newstList.get(position).id)
        startActivityForResult(intent, NewsHelper.TAB_CHANGE_REQEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The details screen reports a changed bookmark: the favourites tab, if it is built,
        // reloads its first page so it shows the change.
        if (requestCode == NewsHelper.TAB_CHANGE_REQEST_CODE && resultCode == Activity.RESULT_OK)
            // Sibling tabs are found through the parent's child fragment manager; only those with
            // a view are reloaded, since handling the response needs the view.
            parentFragment?.childFragmentManager?.fragments?.filterIsInstance<NewsListFragment>()
                    ?.filter { it.tabName == NewsHelper.NEWS_FAVORITES && it.view != null }?.forEach {
                        it.page = 1
                        it.isSwipe = true
                        it.presenter.getNewsList(it.tabName, it.page, AppHelper.PAGINATION_ITEM_SIZE)
                    }
    }

    override fun initNewsResponse(newsResponse: NewsListResponse) {
        // total_news counts articles; the adapter pages until it has asked for the last page.
        val totalPage = (newsResponse.total_news!! + AppHelper.PAGINATION_ITEM_SIZE - 1) / AppHelper.PAGINATION_ITEM_SIZE
        if (isSwipe) {
            isSwipe = false
            newstList.clear()
        }

        if (newstList != null && newstList.size > 0) {
            adapter.setTotalPage(totalPage)
            // The old item count is where the new page starts, so only the added range is
            // announced.
            val index = adapter.getItemCount()
            newstList.addAll(newsResponse.news!!)
            adapter.notifyItemRangeInserted(index, newsResponse.news!!.size)
            adapter.setLoaded()
        } else {
            newstList.addAll(newsResponse.news!!)

            // An empty list, on first load, after a refresh or after an earlier empty page, gets a
            // new adapter that starts at the current page.
            adapter = NewsListAdapter(activity!!, newstList, this,
                    requireView().findViewById(R.id.rv_news_list), page, totalPage)
            requireView().findViewById<RecyclerView>(R.id.rv_news_list).adapter = adapter

            // Further pages are requested with the page number the adapter passes; their responses
            // take the appending branch, since the list is no longer empty.
            adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(currentPage: Int?) {
                    page = currentPage!!
                    presenter.getNewsList(tabName, page, AppHelper.PAGINATION_ITEM_SIZE)
                }
            })
            adapter.setLoaded()
            adapter.setTotalPage(totalPage)
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * requireView throws when the fragment has no view; that error is only logged, so a late call
     * does nothing.
     */
    override fun dismissRefreshLayout() {
        try {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh_news_list).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.layout_refresh_news_list).isRefreshing = false
            }
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }
    }
}
