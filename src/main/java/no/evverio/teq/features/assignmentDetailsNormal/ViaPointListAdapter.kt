/*
 * Fills a RecyclerView with the points of a trip, one row per point, showing the place, a title
 * and, only on some rows, arrival and departure times. The time strings come in once through the
 * constructor, while each row's role is worked out in onBindViewHolder from its position and the
 * list size alone. When busavailiblity is true the list is read as a round trip with a turning row
 * at the middle index; otherwise only the first and last rows carry times. Each bound row reports
 * clicks back through ViaPointListener with its position.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.Delegates

import no.evverio.teq.R

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The list and the six time strings are fixed for the adapter's life, while busavailiblity,
 * context and listener can be replaced; any change shows only on rows bound after it.
 */
class ViaPointListAdapter(var context: Context, var busavailiblity: Boolean,private val viaPointList: List<ViaPointModel>,private val startArrive:String,private val startDeparture:String,private val endArrive:String,private val endDeparture:String,private val stopMidTrip:String,private val restartMidTrip:String, var listener: ViaPointListener) : RecyclerView.Adapter<ViaPointListAdapter.ViaPointViewHolder>() {

    /**
     * Shared by all rows and changed while binding; the via numbers are worked out from the
     * position alone.
     */
    var flag=false
    var viapoint=0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViaPointViewHolder {
        // Passing parent with attachToRoot false keeps the row's layout params from the parent and
        // leaves adding the view to the RecyclerView.
        val view = LayoutInflater.from(context).inflate(R.layout.list_item_via_point, parent, false)
        return ViaPointViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViaPointViewHolder, position: Int) {
        holder.tvAddress.text=viaPointList[position].place
        // The middle row is checked before the last row. With two points, size / 2 is 1, which is
        // also the last index, so that row is left to get the end labels.
        if (busavailiblity){
            // Position 0 is tested first, so a one-point list shows the start labels even though
            // that row is also the last.
            if (position == 0) {
                holder.layoutTime.visibility = View.VISIBLE
                holder.tvArriveTitle.text = context.resources.getString(R.string.start_arrive)
                holder.tvDepartureTitle.text = context.resources.getString(R.string.start_departure)
                holder.tvArrive.text = startArrive
                holder.tvDeparture.text =startDeparture
                holder.tvTitle.text = context.resources.getString(R.string.from)
            } else if (position == viaPointList.size / 2 && position != (viaPointList.size - 1)){
                flag=true
                viapoint=position
                holder.layoutTime.visibility = View.VISIBLE
                holder.tvArriveTitle.text = context.resources.getString(R.string.stop_mid_round_trip)
                holder.tvDepartureTitle.text = context.resources.getString(R.string.re_start_mid_round_trip)
                holder.tvArrive.text = stopMidTrip
                holder.tvDeparture.text = restartMidTrip
                holder.tvTitle.text = context.resources.getString(R.string.to_return_from)
            }else if (position == (viaPointList.size - 1)) {
                holder.layoutTime.visibility = View.VISIBLE
                holder.tvArriveTitle.text = context.resources.getString(R.string.end_arrive)
                holder.tvDepartureTitle.text = context.resources.getString(R.string.end_departure)
                holder.tvArrive.text = endArrive
                holder.tvDeparture.text = endDeparture
                holder.tvTitle.text = context.resources.getString(R.string.to)
            }else{
                // Rows are recycled, so every branch sets the visibility again; INVISIBLE keeps
                // the space of the time area, so via rows keep the same layout as timed rows.
                holder.layoutTime.visibility = View.INVISIBLE
                // Each via row after the middle row shows one less than the row before it and
                // counts down. With seven points, positions 4 and 5 show via 2 and via 1.
                if (position > viaPointList.size / 2){
                    holder.tvTitle.text = context.resources.getString(R.string.via) + " " + ((viaPointList.size / 2) * 2 - position)
                }else {
                    holder.tvTitle.text = context.resources.getString(R.string.via) + " " + position
                }
            }
        }else{
            // Without the round trip, only the ends carry times and via numbers equal the
            // position: five points give from, via 1, via 2, via 3, to.
            if (position == 0) {
                holder.layoutTime.visibility = View.VISIBLE
                holder.tvArriveTitle.text = context.resources.getString(R.string.start_arrive)
                holder.tvDepartureTitle.text = context.resources.getString(R.string.start_departure)
                holder.tvArrive.text = startArrive
                holder.tvDeparture.text =startDeparture
                holder.tvTitle.text = context.resources.getString(R.string.from)
            } else if (position == (viaPointList.size - 1)) {
                holder.layoutTime.visibility = View.VISIBLE
                holder.tvArriveTitle.text = context.resources.getString(R.string.end_arrive)
                holder.tvDepartureTitle.text = context.resources.getString(R.string.end_departure)
                holder.tvArrive.text = endArrive
                holder.tvDeparture.text = endDeparture
                holder.tvTitle.text = context.resources.getString(R.string.to)
            }else{
                holder.layoutTime.visibility = View.INVISIBLE
                holder.tvTitle.text = context.resources.getString(R.string.via) + " " + position
            }
        }
        // Done on every bind, so a recycled row drops its old handler and reports the position it
        // now shows.
        holder.bind(listener,position)
    }

    override fun getItemCount(): Int {
        // An empty list gives no rows, so onBindViewHolder never indexes into it.
        return viaPointList.size
    }
    /**
     * This is the viewholder class which inherits from
     * [RecyclerView.ViewHolder].
     */
    inner class ViaPointViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Delegates.notNull throws if a view is read before it is set; init sets all seven, so the
         * lookups run once per holder instead of on every bind.
         */
        var tvTitle: TextView by Delegates.notNull()
        var tvAddress: TextView by Delegates.notNull()
        var tvDepartureTitle: TextView by Delegates.notNull()
        var tvDeparture: TextView by Delegates.notNull()
        var tvArriveTitle: TextView by Delegates.notNull()
        var tvArrive: TextView by Delegates.notNull()
        var layoutTime: LinearLayout by Delegates.notNull()

        init {
            tvTitle = itemView.findViewById<View>(R.id.tv_via_point_title) as TextView
            tvAddress = itemView.findViewById(R.id.tv_via_point_address)
            tvDepartureTitle = itemView.findViewById<View>(R.id.tv_via_point_departure_title) as TextView
            tvDeparture = itemView.findViewById<View>(R.id.tv_via_point_departure) as TextView
            tvArriveTitle = itemView.findViewById<View>(R.id.tv_via_point_arrive_title) as TextView
            tvArrive = itemView.findViewById<View>(R.id.tv_via_point_arrive) as TextView
            layoutTime = itemView.findViewById<View>(R.id.layout_time) as LinearLayout
        }
        /**
         * We have inner function click event.
         * Using this function we get the clicked position
         */
        fun bind(callBack:ViaPointListener, position: Int) {
            // Setting a new handler replaces the one from an earlier bind, and the lambda holds
            // the position passed in at that bind.
            itemView.onClick {
                callBack.onViaPointClick(position) }
        }
    }
    /**
     * Listener for clicks on a via point.
     * Using this listener interface we get the clicked position.
     */
    interface ViaPointListener {
        /**
         * The position is an index into the list given to the adapter, as captured when the row
         * was last bound.
         */
        fun onViaPointClick(position: Int)
    }
}
