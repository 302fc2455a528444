/*
 * Lists via points as rows that show each point's place and reports a tapped row to the listener.
 * The listener is read during binding, so it must be set before rows are bound. A row bound while
 * the listener is null gets no click handler from that bind. The divider is hidden only on the
 * last row, so a single-item list shows no divider.
 */
package no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.features.assignmentDetailsNormal.ViaPointModel

import org.jetbrains.anko.sdk25.coroutines.onClick

class SelectViaPointAdapter(var viaPointList: List<ViaPointModel>) : RecyclerView.Adapter<SelectViaPointAdapter.SelectViaPointViewHolder>() {

    var listener: SelectViaPointCallBacks? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectViaPointViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_select_view_point, null, false)
        return SelectViaPointViewHolder(view)
    }

    override fun getItemCount(): Int {
        return viaPointList.size
    }

    override fun onBindViewHolder(holder: SelectViaPointViewHolder, position: Int) {

        holder.tvAddress.text = viaPointList[position].place

         // The last item has no divider below it
         if (position==viaPointList.size-1){
             holder.viewDivider.visibility= View.GONE
         } else {
             holder.viewDivider.visibility= View.VISIBLE
         }

        // The click handler captures the model at this position, so the callback receives the
        // ViaPointModel itself rather than an index.
        listener?.let { holder.bind(it, viaPointList[position]) }

    }

    class SelectViaPointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvAddress: TextView = itemView.findViewById(R.id.tv_item_select_via_point_address)
        val viewDivider: View = itemView.findViewById(R.id.view_divider)

        fun bind(listener: SelectViaPointCallBacks, model: ViaPointModel) {
            // Anko's coroutine onClick sets the view's click listener, replacing any handler set
            // by an earlier bind of this reused view.
            itemView.onClick { listener.onViaPointSelect(model) }
        }
    }

    interface SelectViaPointCallBacks {
        fun onViaPointSelect(selectedViaPointModel: ViaPointModel)
    }
}
