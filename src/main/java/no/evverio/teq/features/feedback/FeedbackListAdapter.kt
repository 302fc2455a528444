/*
 * Displays feedback in a RecyclerView whose first row is a summary heading (driver rating, rating
 * bar, ranking) and whose other rows are single feedback entries; rating numbers get a red, blue
 * or green oval through setColor. Taps on an entry's comment icon or trip id go to
 * FeedbackListListener. Each bind also installs a scroll listener that asks OnLoadMoreListener for
 * the next page near the end of the list. isLoading blocks further requests until setLoaded is
 * called, and the host supplies new rows through addToFeedbackList and the total count through
 * totalItem.
 */
package no.evverio.teq.features.feedback

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import me.zhanghai.android.materialratingbar.MaterialRatingBar

import no.evverio.teq.R
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.utils.convertLocalDateToLocalWeekString
import no.evverio.teq.utils.parseUtcToDateTimeWithoutT

import org.jetbrains.anko.backgroundDrawable
import org.jetbrains.anko.sdk25.coroutines.onClick

class FeedbackListAdapter(context: Context, private var items: MutableList<FeedbackModel>, private var listener: FeedbackListListener, var recyclerView: RecyclerView) : RecyclerView.Adapter<FeedbackListAdapter.FeedbackViewHolder>() {

    var context = context
    private var onLoadMoreListener: OnLoadMoreListener? = null
    /**
     * Kept so the previous listener can be removed before a new one is added, leaving one listener
     * from this adapter on the RecyclerView.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    /**
     * Set when a page request is sent and cleared only by setLoaded, so a burst of scroll events
     * sends one request.
     */
    private var isLoading: Boolean = false
    /**
     * Rows left below the last visible one at which the next page is requested: with 20 items and
     * last visible position 15, 20 <= 15 + 5 triggers a load.
     */
    private val visibleThreshold = 5
    private var lastVisibleItem: Int = 0
    var totalItemCount: Int = 0
    private var currentPage = 1
    /**
     * Total rows available, and paging stops once items.size reaches it; it starts at 1, so no
     * page is requested until it is set higher.
     */
    var totalItem = 1

    interface FeedbackListListener {
        fun onFeedbackClick(feedbackModel: FeedbackModel)
        fun onTripDetailsClick(tripName: String, tripId: Int)
    }

    // Position 0 is the summary heading, every other row is a feedback entry
    override fun getItemViewType(position: Int): Int {
        return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackViewHolder {
        val v =
                if (viewType == 0) {
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback_heading, parent, false)
                } else {
                    LayoutInflater.from(parent.context).inflate(R.layout.list_item_feedback, parent, false)
                }

        return FeedbackViewHolder(v)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: FeedbackViewHolder, position: Int) {

        if (getItemViewType(position) == 0) {

            // A negative rating_among_drivers is shown as 0.0 with the red oval.
            if (items[position].rating_among_drivers >= 0) {
                holder.ratingAmongDriversTextView.text = items[position].rating_among_drivers.toString()
                setColor(holder.ratingAmongDriversTextView, items[position].rating_among_drivers)
            } else {
                holder.ratingAmongDriversTextView.text = "0.0"
                setColor(holder.ratingAmongDriversTextView, 0.0)
            }
            holder.ratingAmongDriversRatingBar.rating = items[position].rating.toFloat()

            // A negative rating leaves the text empty and does not set the oval.
            if (items[position].rating >= 0) {
                holder.ratingTextViewLeft.text = items[position].rating.toString()
                setColor(holder.ratingTextViewLeft, items[position].rating)
            } else {
                holder.ratingTextViewLeft.text = ""
            }

            holder.ratingAmongDriversRatingBar.setIsIndicator(true)

            holder.rankingTextViewLeft.text = items[position].ranking

            // Tints the rating bar with the same thresholds setColor uses: below 3, below 5, and 5
            // or more.
            val ratingAmongDriversDrawable = holder.ratingAmongDriversRatingBar.progressDrawable
            if (items[position].rating < 3) {
                ratingAmongDriversDrawable.setColorFilter(Color.parseColor("#EC93A5"), PorterDuff.Mode.SRC_ATOP)
            } else if (items[position].rating < 5) {
                ratingAmongDriversDrawable.setColorFilter(Color.parseColor("#54A7F5"), PorterDuff.Mode.SRC_ATOP)
            } else {
                ratingAmongDriversDrawable.setColorFilter(Color.parseColor("#0F9B49"), PorterDuff.Mode.SRC_ATOP)
            }

        } else {

            // -1 means no icon has been chosen yet, and the choice is written back into the model
            // so later binds reuse it; email feedback gets the zoom icon and every other type gets
            // the exclamation icon.
            if (items[position].viewMoreImage == -1) {
                if (items[position].type == "email") {
                    items[position].viewMoreImage = R.drawable.ic_zoom
                } else {
                    items[position].viewMoreImage = R.drawable.ic_exclamation__icon
                }
            }

            holder.idTextView.text = "#" + items[position].id
            holder.tripDateTextView.text = convertLocalDateToLocalWeekString(parseUtcToDateTimeWithoutT(items[position].trip_date))
            holder.tripIdTextView.text = items[position].gen_tid

            // SMS feedback shows its rating, and other types show total_score.
            if (items[position].type == "sms") {
                holder.ratingTextView.text = items[position].rating.toString()
                setColor(holder.ratingTextView, items[position].rating)
            } else {
                holder.ratingTextView.text = items[position].total_score.toString()
                setColor(holder.ratingTextView, items[position].total_score)
            }
            holder.vehicleTextView.text = items[position].vehicle_name
            holder.typeTextView.text = items[position].type
            holder.customerNameTextView.text = items[position].customer_name


            holder.pocCommentsImageView.setImageResource(items[position].viewMoreImage)
            // Hands the whole model to FeedbackListListener.
            holder.pocCommentsImageView.setOnClickListener {
                listener.onFeedbackClick(items[position])
            }

            holder.tripIdTextView.onClick {
                listener.onTripDetailsClick(items[position].gen_tid, items[position].trip_id)
            }
        }

        // The cast fails unless the RecyclerView uses a LinearLayoutManager or a subclass of it.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        val gridLayoutManager = layoutManager

        // Every bind replaces the scroll listener, and removing the old one first keeps stacked
        // listeners from sending duplicate page requests.
        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
        scrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                totalItemCount = gridLayoutManager.itemCount
                lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                if (!isLoading && totalItemCount <= lastVisibleItem + visibleThreshold && items.size < totalItem) {
                    // Near the end of the list and more items are available: request the next page
                    currentPage = items.size
                    // Passes the index of the last loaded row.
                    onLoadMoreListener?.onLoadMore(items.size - 1)
                    isLoading = true

                }
            }
        }
        recyclerView.addOnScrollListener(scrollListener!!)
    }

    /**
     * Called by the host after a page arrives, so the scroll listener may request the next one.
     */
    fun setLoaded() {
        isLoading = false
    }

    /*Set more listener*/
    fun setOnLoadMoreListener(mOnLoadMoreListener: OnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener
    }

    /**
     * Replaces the backing list, and later addToFeedbackList calls append to this new list.
     */
    fun loadFeedbackList(items: MutableList<FeedbackModel>) {
        this.items = items
    }

    /**
     * Appends to the current backing list, which is the one passed to the constructor or to
     * loadFeedbackList.
     */
    fun addToFeedbackList(items: List<FeedbackModel>) {
        this.items.addAll(items)
    }


    // Keeps only the heading row
    fun clearList() {
        // Needs at least one row, since items[0] is read before clearing.
        val item = items[0]
        items.clear()
        items.add(0, item)
    }

    /**
     * Picks an oval background by rating: 2.9 gives red, 3.0 to 4.99 gives blue, and 5.0 or more
     * gives green.
     */
    private fun setColor(view: TextView, rating: Double) {

        if (rating < 3) {
            view.background = view.resources.getDrawable(R.drawable.bg_red_oval)
        } else if (rating < 5) {
            view.backgroundDrawable = view.resources.getDrawable(R.drawable.bg_blue_oval)
        } else {
            view.background = view.resources.getDrawable(R.drawable.bg_green_oval)
        }
    }


    /**
     * Looks up views from both layouts; views absent from the inflated layout come back null, and
     * each branch of onBindViewHolder touches only the views of its own row type.
     */
    class FeedbackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ratingAmongDriversTextView = itemView.findViewById<TextView>(R.id.ratingAmongDriversTextViewLeft)
        val ratingAmongDriversRatingBar = itemView.findViewById<MaterialRatingBar>(R.id.ratingAmongDriversRatingBar)

        val idTextView = itemView.findViewById<TextView>(R.id.idTextView)
        val tripDateTextView = itemView.findViewById<TextView>(R.id.tripDateTextView)
        val tripIdTextView = itemView.findViewById<TextView>(R.id.tripIdTextView)

        val ratingTextView = itemView.findViewById<TextView>(R.id.ratingTextView)
        val vehicleTextView = itemView.findViewById<TextView>(R.id.vehicleTextView)
        val typeTextView = itemView.findViewById<TextView>(R.id.typeTextView)
        val customerNameTextView = itemView.findViewById<TextView>(R.id.customerNameTextView)
        val pocCommentsImageView = itemView.findViewById<ImageView>(R.id.pocCommentImageView)

        val ratingTextViewLeft = itemView.findViewById<TextView>(R.id.ratingTextViewLeft)
        val rankingTextViewLeft = itemView.findViewById<TextView>(R.id.rankingTextViewLeft)
        val rankingTextViewRight = itemView.findViewById<TextView>(R.id.rankingTextViewRight)
    }
}
