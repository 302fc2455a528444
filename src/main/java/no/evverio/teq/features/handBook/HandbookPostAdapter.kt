/*
 * Shows handbook posts as rows, each with a title, a short description and a collapsible WebView
 * holding the post's HTML description. Binding a row sets its texts, loads the HTML and shows or
 * hides the WebView from the model's isClicked flag. The arrow click flips that flag and collapses
 * the row named by lastSelectedPosition, so this path keeps at most one row open. The first bind
 * also attaches a scroll listener to the RecyclerView passed to the two-argument constructor,
 * which asks onLoadMoreListener for more rows near the end until items reaches totalItem.
 */
package no.evverio.teq.features.handBook

import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.models.HandbookPostModel

import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.sdk25.coroutines.onTouch

class HandbookPostAdapter : RecyclerView.Adapter<HandbookPostAdapter.HandbookPostViewHolder> {
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * The expanded state lives in the models' isClicked flags, so it outlasts view recycling.
     */
    var items: List<HandbookPostModel> = listOf()
    var isLoading: Boolean = false
    var totalItemCount: Int = 0
    var lastVisibleItem: Int = 0
    /**
     * Upper bound for paging: more rows are requested only while items.size is below it, so with
     * the default of 0 none are.
     */
    var totalItem = 0

    private var currentPage: Int = 1
    private val visibleThreshold = 5

    private lateinit var recyclerView: RecyclerView
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Index of the row last toggled, or -1 before any click.
     */
    var lastSelectedPosition = -1

    constructor(items: List<HandbookPostModel>) {
        this.items = items
    }

    /**
     * Only this constructor sets recyclerView; with the other one, the paging setup in
     * onBindViewHolder throws and the error is logged.
     */
    constructor(items: List<HandbookPostModel>, recyclerView: RecyclerView) {
        this.items = items
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandbookPostViewHolder {
        return HandbookPostViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_handbook_post, null, false))
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: HandbookPostViewHolder, position: Int) {
        holder.tvTitle.text = "${items[position].id}. ${items[position].title}"
        holder.tvDescription.text = items[position].shortDescription

        // Setup WebView
        val settings = holder.webView.settings
        settings.javaScriptEnabled = true // enable javascript

        // The HTML is handed to loadData base64-encoded, matching the "base64" encoding argument.
        val encoded = Base64.encodeToString(items[position].description.toByteArray(), Base64.NO_PADDING)
        holder.webView.loadData(encoded, "text/html", "base64")

        // Stops a parent view from taking over the touch stream while the user scrolls inside the
        // WebView.
        holder.webView.onTouch { v, event ->
            // Disallow the touch request for parent scroll on touch of child view
            v.getParent().requestDisallowInterceptTouchEvent(true)
        }

        if (items[position].isClicked) {
            holder.viewDivider.visibility = View.VISIBLE
            holder.webView.visibility = View.VISIBLE
            holder.ivDetails.setImageResource(R.drawable.ic_arrow_up)
        } else {
            holder.viewDivider.visibility = View.GONE
            holder.webView.visibility = View.GONE
            holder.ivDetails.setImageResource(R.drawable.ic_arrow_down)
        }

        // The old row is collapsed before this one flips. Clicking the open row therefore closes
        // it, and clicking another row moves the open state to that row.
        holder.ivDetails.onClick {
            if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                items[lastSelectedPosition].isClicked = false
                notifyItemChanged(lastSelectedPosition) // collapse previous expanded item
            }

            items[position].isClicked = !items[position].isClicked
            notifyItemChanged(position)
            lastSelectedPosition = position
        }

        try {
            // The scroll listener is built only once, so every later bind returns here.
            if (scrollListener != null) return
            val gridLayoutManager = recyclerView.layoutManager as LinearLayoutManager

            scrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    totalItemCount = gridLayoutManager.getItemCount()
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                    // For example, with 20 rows and last visible index 15, 20 <= 15 + 5 holds. If
                    // items.size is below totalItem, onLoadMore(19) is called, and isLoading
                    // blocks repeat calls until something resets it.
                    if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold) {
                        if (items.size < totalItem) {
                            currentPage = items.size
                            onLoadMoreListener?.onLoadMore(items.size - 1)
                            isLoading = true
                        }
                    }
                }
            }
            recyclerView.addOnScrollListener(scrollListener!!)
        }
        catch (e: UninitializedPropertyAccessException) {
            Log.d("Error: ", e.message)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Clearing the field lets a later bind attach a fresh listener.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = null
    }

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener
    }

    /**
     * Appends in place, so items must be a mutable list at runtime. No notify call is made here,
     * so new rows appear only after the caller notifies the adapter.
     */
    fun addToHandbookPostList(mItems: MutableList<HandbookPostModel>) {
        (items as MutableList).addAll(mItems)
    }

    class HandbookPostViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvTitle: TextView by Delegates.notNull()
        var tvDescription: TextView by Delegates.notNull()
        var ivDetails: ImageView by Delegates.notNull()
        var viewDivider: View by Delegates.notNull()
        var webView: WebView by Delegates.notNull()

        /**
         * The views are looked up once per holder and then reused by every bind.
         */
        init {
            tvTitle = itemView.findViewById<View>(R.id.tv_handbook_title) as TextView
            tvDescription = itemView.findViewById<View>(R.id.tv_handbook_short_description) as TextView
            ivDetails = itemView.findViewById<View>(R.id.iv_handbook_details) as ImageView
            viewDivider = itemView.findViewById<View>(R.id.view_divider)
            webView = itemView.findViewById<View>(R.id.web_view_description) as WebView
        }
    }
}
