/*
 * Lists handbook categories in a RecyclerView, showing each name with a "- " prefix. Row taps are
 * reported to the optional listener as OnHandbookSubCategoryClick with that row's model.
 */
package no.evverio.teq.features.handBook

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import no.evverio.teq.R
import no.evverio.teq.models.HandbookCategoryModel
import org.jetbrains.anko.sdk25.coroutines.onClick

class HandbookCategoryAdapter(var items: List<HandbookCategoryModel>) : RecyclerView.Adapter<HandbookCategoryAdapter.HandbookCategoryViewHolder>() {

    var listener: HandbookCategoryListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HandbookCategoryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_handbook_category, null, false);
        return HandbookCategoryViewHolder(view);
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: HandbookCategoryViewHolder, position: Int) {

        // A category named "Safety" is shown as "- Safety".
        holder.tvCategoryName.text = "- " + items[position].name
        // The click handler is attached only if a listener is set when the row is bound. Rows
        // bound before listener is assigned stay unclickable until they are rebound.
        listener?.let {
            holder.bind(it, items[position])
        }
    }

    class HandbookCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvCategoryName: TextView by Delegates.notNull()

        /**
         * Sets the notNull delegate at construction, because reading it before assignment throws.
         */
        init {
            tvCategoryName = itemView.findViewById<View>(R.id.tv_handbook_category_name) as TextView
        }

        fun bind(listener: HandbookCategoryListener, model: HandbookCategoryModel) {
            itemView.onClick {
                listener.OnHandbookSubCategoryClick(model)
            }
        }
    }

    interface HandbookCategoryListener {
        fun OnHandbookSubCategoryClick(model: HandbookCategoryModel)
    }
}
