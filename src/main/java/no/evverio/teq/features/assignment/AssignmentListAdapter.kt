/*
 * Shows a list of assignments as rows in a RecyclerView. onCreateViewHolder inflates a row and
 * AssignmentViewHolder looks up its child views once. onBindViewHolder then fills those views from
 * items[position] each time a row is shown or reused. Tapping a row's details icon passes that
 * row's position to the listener given to the constructor, and nothing in this adapter changes the
 * items list after construction.
 */
package no.evverio.teq.features.assignment

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate

import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentListAdapter (var context: Context,
                             private var items:List<AssignmentModel>,
                             private var listener:AssignmentListListener) : RecyclerView.Adapter<AssignmentListAdapter.AssignmentViewHolder>()
{

    override fun onBindViewHolder(holder: AssignmentViewHolder, position: Int) {
        var model: AssignmentModel = items[position]
        holder.tvWidthdrawTime.text = getStringFromDate(model.dateTimeWithdraw, "dd/MM $TIME_PATTERN_HOUR_MINUTES")
        holder.tvDeliveryTime.text = getStringFromDate(model.dateTimeDeliver, "dd/MM $TIME_PATTERN_HOUR_MINUTES")
        holder.tvBusNumber.text = model.vehicleName
        // The circle drawable is set again on every bind and is tinted by the color filter applied
        // further down.
        holder.ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_circle))
        // The handler captures the position from this bind, so a reused holder reports its current
        // row.
        holder.ivDetails.onClick {
            listener.OnAssignmentClick(position)
        }
        // isEmpty is also true for null. For example, name "North" and location "Oslo" give
        // "North, Oslo", while an empty name gives just "Oslo".
        if(TextUtils.isEmpty(model.garage_name))
            holder.tvGarageName.text = "${model.garage_location}"
        else
            holder.tvGarageName.text = "${model.garage_name}, ${model.garage_location}"
        holder.tvStatus.text = model.status
        // Both branches set every visibility explicitly, because a recycled holder still keeps the
        // visibility from the row it showed before.
        if (model.tripType == "FIXED"){
            holder.tvAddressTo.visibility = View.GONE
            holder.tvAddressFrom.visibility = View.GONE
            holder.layoutFixedTrip.visibility = View.VISIBLE
            holder.tvShiftTrip.text = model.shift
        }
        else {
            holder.tvAddressTo.visibility = View.VISIBLE
            holder.tvAddressFrom.visibility = View.VISIBLE
            holder.layoutFixedTrip.visibility = View.GONE
            holder.tvAddressFrom.text = model.addressFrom
            holder.tvAddressTo.text = model.addressTo
        }
        // parseColor throws IllegalArgumentException when the string is not a color it recognises,
        // such as "#FF0000".
        var color = Color.parseColor(model.color)
        holder.ivStatus.setColorFilter(color)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignmentViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        var view: View = LayoutInflater.from(parent.context).inflate(R.layout.list_item_assignment, parent, false)
        return AssignmentViewHolder(view)
    }

    inner class AssignmentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    {
        var ivStatus:ImageView = itemView.findViewById(R.id.iv_assignment_status)
        var ivDetails:ImageView = itemView.findViewById(R.id.iv_assignment_details)
        var tvWidthdrawTime:TextView = itemView.findViewById(R.id.tv_assignment_withdraw_time)
        var tvDeliveryTime:TextView = itemView.findViewById(R.id.tv_assignment_delivery_time)
        var tvBusNumber:TextView = itemView.findViewById(R.id.tv_assignment_bus_number)
        var tvStatus:TextView = itemView.findViewById(R.id.tv_assignment_status)
        var tvAddressFrom:TextView = itemView.findViewById(R.id.tv_assignment_address_from)
        var tvAddressTo:TextView = itemView.findViewById(R.id.tv_assignment_address_to)
        var tvShiftTrip:TextView = itemView.findViewById(R.id.tv_shift_trip)
        var layoutFixedTrip:View = itemView.findViewById(R.id.layout_fixed_trip)
        val tvGarageName: TextView = itemView.findViewById(R.id.tv_assignment_garage_name)
    }

    interface AssignmentListListener
    {
        fun OnAssignmentClick(position:Int)
    }
}
