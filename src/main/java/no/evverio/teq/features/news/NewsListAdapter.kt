/*
 * Shows NewsModel items as cards in a RecyclerView and can also request further pages while the
 * user scrolls. The primary constructor only binds data. The secondary constructor also installs a
 * scroll listener that advances currentPage and calls the OnLoadMoreListener near the end of the
 * list. isLoading blocks repeated requests until the caller calls setLoaded after it adds the new
 * page. Attach and detach callbacks keep the listener registered at most once.
 */
package no.evverio.teq.features.news

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import org.jetbrains.anko.sdk25.coroutines.onClick

import no.evverio.teq.R
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.models.NewsModel
import no.evverio.teq.utils.AppHelper

class NewsListAdapter(context: Context, private var items: List<NewsModel>, private var listener: NewsListListener) : RecyclerView.Adapter<NewsListAdapter.NewsViewHolder>() {

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        var data = items[position]
        // The localized "by" string is joined to the author name with a space.
        holder.tvAuthorName.text = context.getString(R.string.by) + " " + data.author_name
        holder.tvTitle.text = data.title
        holder.tvDescription.text = AppHelper.fromHtml(data.body)
        holder.tvEyeCount.text = data.view_count.toString()
        // The click reports the position captured at bind time, so the listener gets that index
        // into items.
        holder.tvStartReading.onClick {
            listener.OnNewsClick(position)
        }

        // TextUtils.isEmpty is true for both null and "", and either case shows the placeholder
        // instead of the image.
        if (TextUtils.isEmpty(data.image_url)) {
            holder.ivNewsImage.visibility = View.GONE
            holder.placeHolderLayout.visibility = View.VISIBLE
        } else {
            holder.ivNewsImage.visibility = View.VISIBLE
            holder.placeHolderLayout.visibility = View.GONE
            // fit() scales the image to the ImageView's measured size; if loading fails, onError
            // switches back to the placeholder.
            Picasso.get().load(data.image_url).fit().into(holder.ivNewsImage, object : Callback {
                override fun onSuccess() {}
                override fun onError(e: Exception?) {
                    holder.ivNewsImage.visibility = View.GONE
                    holder.placeHolderLayout.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Kept so onBindViewHolder can resolve string resources.
     */
    var context = context
    /**
     * Both counters start at 1, so an adapter from the primary constructor has nothing left to
     * page through.
     */
    private var totalPage = 1
    private var currentPage = 1
    private val visibleThreshold = 5 // items left before the next page is requested
    private var lastVisibleItem = 0
    private var totalItemCount = 0
    /**
     * Set when a page is requested and cleared only by setLoaded.
     */
    private var isLoading = false
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var scrollListener: RecyclerView.OnScrollListener? = null

      /**
       * The RecyclerView must already have a GridLayoutManager; otherwise the cast throws
       * ClassCastException.
       */
      constructor(context: Context, items: List<NewsModel>, listener: NewsListListener, recyclerView: RecyclerView, page: Int, totalPages: Int) : this(context, items,listener) {
        this.totalPage = totalPages
        this.currentPage = page
        val gridLayoutManager = recyclerView.layoutManager as GridLayoutManager
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = gridLayoutManager.itemCount
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()

                // With 20 items and item 15 last visible, 20 <= 15 + 5 requests the next page,
                // until the last page has been asked for.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && currentPage < totalPage) {

                    // The page is incremented before the callback, so the listener gets the page
                    // to fetch: on page 1 of 3 it receives 2.
                    currentPage++
                    onLoadMoreListener?.onLoadMore(currentPage)
                    isLoading = true
                }
            }

        }
        recyclerView.addOnScrollListener(scrollListener!!)

    }

    /**
     * Removing before adding stops the listener from being registered twice, since the constructor
     * already added it.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        scrollListener?.let {
            recyclerView.removeOnScrollListener(it)
            recyclerView.addOnScrollListener(it)
        }
    }

    /**
     * Without this removal, a detached adapter would keep receiving scroll events.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_news, parent, false)
        return NewsViewHolder(view)
    }


    interface NewsListListener {
        fun OnNewsClick(position: Int
        )
    }

    /**
     * The caller must call this once a requested page arrives; until then no further page is
     * requested.
     */
    fun setLoaded() {
        isLoading = false
    }

    /**
     * A new total can allow or stop further requests, because paging continues only while
     * currentPage < totalPage.
     */
    fun setTotalPage(totalPages: Int) {
        this.totalPage = totalPages
    }

    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        onLoadMoreListener = mOnLoadMoreListener
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * The views are looked up once per holder and then reused on every bind.
     */
    inner class NewsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivNewsImage = itemView.findViewById<ImageView>(R.id.iv_news_image)
        var tvAuthorName = itemView.findViewById<TextView>(R.id.tv_author_name)
        var tvTitle = itemView.findViewById<TextView>(R.id.tv_title)
        var tvDescription = itemView.findViewById<TextView>(R.id.tv_description)
        var tvEyeCount = itemView.findViewById<TextView>(R.id.tv_eye_count)
        var tvStartReading = itemView.findViewById<TextView>(R.id.tv_start_reading)
        var placeHolderLayout = itemView.findViewById<LinearLayout>(R.id.layout_placeholder)


    }
}
