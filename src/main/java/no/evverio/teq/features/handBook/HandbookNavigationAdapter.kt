/*
 * Shows a breadcrumb trail of handbook navigation entries. The last entry is drawn green with no
 * arrow, and earlier entries are drawn dark with an arrow. addItem appends an entry and clearItems
 * swaps in an empty list. Clicking an entry trims every entry after it and reports the clicked
 * entry to the listener, so that entry becomes the last.
 */
package no.evverio.teq.features.handBook

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import no.evverio.teq.R
import no.evverio.teq.models.HandbookNavigationModel
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class HandbookNavigationAdapter(var items: ArrayList<HandbookNavigationModel>) : RecyclerView.Adapter<HandbookNavigationAdapter.HandbookNavigationViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandbookNavigationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_handbook_navigation, null, false)
        return HandbookNavigationViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HandbookNavigationViewHolder, position: Int) {
        holder.tvTitle.text = items[position].title

        // With 3 items, position 2 is green with no arrow and positions 0 and 1 show arrows; both
        // branches set the colour and arrow visibility because holders are recycled.
        if (position == items.size - 1) {
            holder.tvTitle.textColor = Color.rgb(0, 153, 0)
            holder.ivArrow.visibility = View.GONE
        } else {
            holder.tvTitle.textColor = Color.rgb(32, 32, 32)
            holder.ivArrow.visibility = View.VISIBLE
        }

        // position is the value captured at bind time; notifyDataSetChanged rebinds every holder,
        // so the handlers pick up current positions.
        holder.tvTitle.onClick {
            // Drop every navigation entry after the clicked one
            while (items.size > position + 1) {
                items.removeAt(items.size - 1)
            }
            notifyDataSetChanged()
            listener?.OnNavigationClick(items[position])

        }
    }


    fun addItem(model: HandbookNavigationModel) {
        items.add(model)
        notifyDataSetChanged()
    }

    fun clearItems() {
        // Assigns a new list rather than clearing the old one, so the list passed to the
        // constructor is left unchanged.
        items = ArrayList()
        notifyDataSetChanged()
    }

    class HandbookNavigationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var tvTitle: TextView
        lateinit var ivArrow: ImageView

        init {
            tvTitle = itemView.findViewById<View>(R.id.tv_handbook_navigation_title) as TextView
            ivArrow = itemView.findViewById<View>(R.id.iv_handbook_navigation_arrow) as ImageView
        }
    }

    /**
     * While this is null, clicks only trim the trail.
     */
    var listener: HandbookNavigationListener? = null


    interface HandbookNavigationListener {
        fun OnNavigationClick(model: HandbookNavigationModel)
    }
}
