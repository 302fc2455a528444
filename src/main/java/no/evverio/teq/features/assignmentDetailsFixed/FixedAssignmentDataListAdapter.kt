/*
 * Shows each AssignmentDetailsModel.Details entry as one inflated list row with its route, its
 * start and end times as hours and minutes, its pax count and its comment. The optional listener
 * decides whether the play icons appear and also receives their taps as the row's id plus a code,
 * 1 for start audio or 2 for end audio. startPosition shifts the serial numbers shown so numbering
 * can carry on from an earlier count.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.Delegates
import no.evverio.teq.R
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate
import org.jetbrains.anko.sdk25.coroutines.onClick

class FixedAssignmentDataListAdapter(
    private var dataList: List<AssignmentDetailsModel.Details>,
    private var listener: FixedAssignmentDataListListener?
) :
    RecyclerView.Adapter<FixedAssignmentDataListAdapter.DataListViewHolder>() {

    /**
     * Added to position + 1 for the serial shown, so 0 gives 1-based numbering and a value of 10
     * makes the first row read 11.
     */
    var startPosition: Int = 0

    override fun onBindViewHolder(holder: DataListViewHolder, position: Int) {
        val data = dataList[position]
        holder.tvSerial.text = (position + startPosition + 1).toString()
        holder.tvAddressFrom.text = data.travelFrom
        holder.tvAddressTo.text = data.travelTo
        holder.tvStartTime.text = getStringFromDate(data.startTime, TIME_PATTERN_HOUR_MINUTES)
        holder.tvEndTime.text = getStringFromDate(data.endTime, TIME_PATTERN_HOUR_MINUTES)
        holder.tvPax.text = data.pax.toString()
        holder.tvComment.text = data.comment

        // An icon is shown only when its audio exists and a listener is set, because without a
        // listener a tap would do nothing. GONE also removes the icon's space. Both branches are
        // needed because a recycled holder keeps the previous row's visibility.
        if (data.audioExists && listener != null) {
            holder.ivPlay.visibility = View.VISIBLE
        } else {
            holder.ivPlay.visibility = View.GONE
        }
        if (data.endAudioExists && listener != null) {
            holder.ivPlayEnd.visibility = View.VISIBLE
        } else {
            holder.ivPlayEnd.visibility = View.GONE
        }

        // Handlers are set again on each bind so that a recycled view reports the current row's id
        // and not an earlier one's.
        holder.ivPlay.onClick {
            listener?.onPlayButtonClick(data.id, 1)
        }

        holder.ivPlayEnd.onClick {
            listener?.onPlayButtonClick(data.id, 2)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataListViewHolder {
        return DataListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_fixed_assignment_data, parent, false)
        )
    }

    override fun getItemCount() = dataList.size

    /**
     * Looks up the row's views once per inflated item in init, so binding only writes values. A
     * notNull delegate throws if it is read before being assigned.
     */
    inner class DataListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvSerial: TextView by Delegates.notNull()
        var tvAddressFrom: TextView by Delegates.notNull()
        var tvAddressTo: TextView by Delegates.notNull()
        var tvStartDate: TextView by Delegates.notNull()
        var tvStartTime: TextView by Delegates.notNull()
        var tvEndDate: TextView by Delegates.notNull()
        var tvEndTime: TextView by Delegates.notNull()
        var tvPax: TextView by Delegates.notNull()
        var tvComment: TextView by Delegates.notNull()
        var ivPlay: ImageView by Delegates.notNull()
        var ivPlayEnd: ImageView by Delegates.notNull()

        init {
            tvSerial = itemView.findViewById<View>(R.id.tv_data_list_serial) as TextView
            tvAddressFrom = itemView.findViewById<View>(R.id.tv_address_from) as TextView
            tvAddressTo = itemView.findViewById<View>(R.id.tv_address_to) as TextView
            tvStartTime = itemView.findViewById<View>(R.id.tv_start_time) as TextView
            tvEndTime = itemView.findViewById<View>(R.id.tv_end_time) as TextView
            tvPax = itemView.findViewById<View>(R.id.tv_pax) as TextView
            tvComment = itemView.findViewById<View>(R.id.tv_comment) as TextView
            ivPlay = itemView.findViewById<View>(R.id.iv_play) as ImageView
            ivPlayEnd = itemView.findViewById<View>(R.id.iv_play_end) as ImageView
        }
    }

    /**
     * state is 1 for the start play icon and 2 for the end play icon.
     */
    interface FixedAssignmentDataListListener {
        fun onPlayButtonClick(shiftId: Int, state: Int)
    }
}
