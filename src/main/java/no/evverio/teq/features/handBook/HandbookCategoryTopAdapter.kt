/*
 * Shows top-level handbook categories as a single-selection tab row. Each model's isClicked flag
 * decides the styling. lastSelectedPosition records which item the adapter last selected, so a tap
 * can clear that item's flag. On a tap, the flags are updated first, then every row is redrawn,
 * and then the listener is notified.
 */
package no.evverio.teq.features.handBook

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import no.evverio.teq.R
import no.evverio.teq.models.HandbookCategoryModel
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.textColor

class HandbookCategoryTopAdapter(var items: List<HandbookCategoryModel>) : RecyclerView.Adapter<HandbookCategoryTopAdapter.HandbookTopCategoryViewHolder>() {
    var listener: HandbookCategoryListener? = null
    /**
     * Starts at 0 and must be a valid index into items whenever a tap happens.
     */
    var lastSelectedPosition = 0;

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandbookTopCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_top_category, null, false);
        return HandbookTopCategoryViewHolder(view);
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HandbookTopCategoryViewHolder, position: Int) {
        holder.tvCategory.text = items[position].name

        // A selected item gets green text and a visible bottom line. Any other item gets dark grey
        // text with its line removed.
        if (items[position].isClicked) {
            holder.tvCategory.textColor = Color.rgb(0, 153, 0)
            holder.viewBottomLine.visibility = View.VISIBLE
        } else {
            holder.tvCategory.textColor = Color.rgb(32, 32, 32)
            holder.viewBottomLine.visibility = View.GONE
        }
        holder.tvCategory.onClick {
            // With item 0 selected, tapping item 2 clears items[0], sets items[2] and stores 2.
            // Tapping item 2 again skips the clear, so the item stays selected.
            if (lastSelectedPosition >= 0 && lastSelectedPosition != position) {
                items[lastSelectedPosition].isClicked = false;
            }
            items[position].isClicked = true;
            notifyDataSetChanged();
            listener?.onTopCategoryClick(items[position])
            lastSelectedPosition = position;
        }
    }

    class HandbookTopCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCategory: TextView by Delegates.notNull()
        var viewBottomLine: View by Delegates.notNull()

        init {
            tvCategory = itemView.findViewById<View>(R.id.tv_title_top) as TextView
            viewBottomLine = itemView.findViewById<View>(R.id.view_bottom_line)
        }
    }

    interface HandbookCategoryListener {
        fun onTopCategoryClick(model: HandbookCategoryModel)
    }
}
