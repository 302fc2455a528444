/*
 * Shows a list of deviation records in a RecyclerView. Each row carries a colour and label taken
 * from the record's status string, plus a details panel that expands and collapses. The expanded
 * state is kept in each model's isClicked flag, so rebinding a row restores it.
 * lastSelectedPosition remembers which row was last toggled, so that opening one row collapses the
 * one opened before.
 */
package no.evverio.teq.features.deviation

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import no.evverio.teq.R
import no.evverio.teq.models.DeviationModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * tabPosition is fixed when the adapter is built, and on binding it decides whether the mediation
 * section shows for statuses that are not handled.
 */
class DeviationListAdapter(var context: Context, var items: ArrayList<DeviationModel>, var tabPosition : Int) : RecyclerView.Adapter<DeviationListAdapter.DeviationItemViewHolder>() {

    var totalItem = 0
    /**
     * A value of -1 means no row has been toggled yet. The click handler only collapses an earlier
     * row when this is 0 or more.
     */
    var lastSelectedPosition: Int = -1
    val itemThreshold = 10

    /**
     * Appends items one at a time and reports each new last index as inserted. With 10 existing
     * items, adding 3 reports positions 10, 11 and 12.
     */
    fun add(newItems: List<DeviationModel>) {
        for(item in newItems){
            items.add(item)
            notifyItemInserted(items.size - 1)
        }
    }

    /**
     * Swaps in a new empty list rather than clearing the old one, and resets the selection to none
     * so later clicks do not touch a stale index.
     */
    fun clearData(){
        items = arrayListOf()
        lastSelectedPosition = -1
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviationItemViewHolder = DeviationItemViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_deviation, null, false))

    override fun getItemCount() = items.size

    /**
     * Fills every field of the row from the model at this position, then sets the status styling,
     * mediation visibility and expand state.
     */
    override fun onBindViewHolder(holder: DeviationItemViewHolder, position: Int) {
        val item: DeviationModel = items[position]

        holder.tvId.text = item.id.toString()
        holder.tvDate.text = getStringFromDate(item.dateOfEvent, "dd.MM.yyyy")
        holder.tvCategory.text = item.categoryName
        holder.tvDescription.text = item.description
        // The action date takes two lines: the date, then the weekday with hour and minutes.
        holder.tvDateOfAction.text = getStringFromDate(item.dateOfAction, "dd.MM.yyyy") + "\n" +
                getStringFromDate(item.dateOfAction, "EEE " + TIME_PATTERN_HOUR_MINUTES)
        holder.tvCaseNumber.text = item.id.toString()
        holder.tvRegisteredByName.text = item.submittedByName

        // Red with the not-processed label is the default, so a status that matches no case below
        // is still styled.
        var colorStatus = context.resources.getColor(R.color.red)
        var strStatus = context.resources.getString(R.string.not_process)

        // Matching here is exact and case-sensitive. For example, "awaiting" gives the warning
        // colour and the awaiting label, while "Awaiting" keeps the red default.
        when(item.status){
            "awaiting" -> {
                colorStatus = context.resources.getColor(R.color.ic_warning)
                strStatus = context.resources.getString(R.string.awaiting)
            }
            "correction_needed" -> {
                colorStatus = context.resources.getColor(R.color.orange)
                strStatus = context.resources.getString(R.string.correction_needed)
            }
            "treated" -> {
                colorStatus = context.resources.getColor(R.color.green)
                strStatus = context.resources.getString(R.string.treated)
            }
            "progress" -> {
                colorStatus = context.resources.getColor(R.color.ic_warning)
                strStatus = context.resources.getString(R.string.in_progress)
            }
            "close_without_action" -> {
                colorStatus = context.resources.getColor(R.color.green)
                strStatus = context.resources.getString(R.string.close_without_action)
            }
            "nottreated" -> {
                colorStatus = context.resources.getColor(R.color.red)
                strStatus = context.resources.getString(R.string.not_process)
            }
        }

        // The same colour tints both the side bar and the status circle, and the same label goes
        // to both status text views.
        holder.viewColor.setBackgroundColor(colorStatus)
        holder.ivStatusCircle.setColorFilter(colorStatus)
        holder.tvStatusFull.text = strStatus
        holder.tvStatus.text = strStatus
        holder.tvVehicleName.text = item.vehicleName
        holder.tvCaseRegisterDate.text = getStringFromDate(item.dateOfEvent, "dd.MM.yyyy EEE " + TIME_PATTERN_HOUR_MINUTES)
        holder.tvCustomerName.text = item.customerName
        holder.tvCause.text = item.deviationCause
        holder.tvTripName.text = item.tripName
        holder.tvEventDescription.text = item.description
        holder.tvNote.text = item.note
        // Mediation details are always shown for handled cases; otherwise only on the first tab
        if(item.status == "correction_needed")
            holder.layoutMeditation.visibility = View.VISIBLE
        else if(item.status.lowercase(Locale.getDefault()) == "close_without_action")
            holder.layoutMeditation.visibility = View.VISIBLE
        else if(item.status.lowercase(Locale.getDefault()) == "treated")
            holder.layoutMeditation.visibility = View.VISIBLE
        else{
            if(tabPosition == 0)
                holder.layoutMeditation.visibility = View.VISIBLE
            else
                holder.layoutMeditation.visibility = View.GONE
        }

        // These mediation fields are filled even when the section is gone, so showing it later
        // needs no rebind of the text.
        holder.tvMeditationCustomer.text = item.meditationPersonName
        holder.tvMeditationNote.text = item.processNote
        holder.tvMeditationDate.text = getStringFromDate(item.meditationDate, "dd.MM.yyyy EEE " + TIME_PATTERN_HOUR_MINUTES)

        // Toggles the details of this item and collapses the previously expanded one
        holder.ivDetails.onClick {
            // Clicking the row that is already selected skips this block, so its own flag simply
            // flips. If row 2 is open and row 5 is clicked, row 2 is set closed and redrawn, then
            // row 5 opens.
            if(lastSelectedPosition >= 0 && (lastSelectedPosition != position)) {
                items[lastSelectedPosition].isClicked = false
                notifyItemChanged(lastSelectedPosition)
            }
            items[position].isClicked = !items[position].isClicked
            notifyItemChanged(position)
            // The position used here is the one captured when this row was bound.
            lastSelectedPosition = position
        }

        // This reads the flag that the click handler set and then requested a redraw for, so the
        // panel and arrow icon always follow the model's state.
        if(item.isClicked) {
            holder.layoutDetails.visibility = View.VISIBLE
            holder.ivDetails.setImageResource(R.drawable.ic_arrow_up)
        }
        else {
            holder.layoutDetails.visibility = View.GONE
            holder.ivDetails.setImageResource(R.drawable.ic_arrow_down)
        }



    }

    /**
     * Looks up every child view once when the holder is created, so binding only sets values and
     * never searches the layout again.
     */
    class DeviationItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val viewColor: View = itemView.findViewById(R.id.view_deviation_color)
        val tvId: TextView = itemView.findViewById(R.id.tv_deviation_id)
        val tvDate: TextView = itemView.findViewById(R.id.tv_deviation_date)
        val tvCategory: TextView = itemView.findViewById(R.id.deviation_item_category)
        val tvDescription: TextView = itemView.findViewById(R.id.deviation_item_description)
        val tvDateOfAction: TextView = itemView.findViewById(R.id.deviation_item_date_of_action)
        val tvStatus: TextView = itemView.findViewById(R.id.deviation_item_status)
        val ivDetails: ImageView = itemView.findViewById(R.id.iv_deviation_details)
        val layoutDetails: View = itemView.findViewById(R.id.layout_deviation_details)
        val tvCaseNumber: TextView = itemView.findViewById(R.id.tv_deviation_case_number)
        val tvRegisteredByName: TextView = itemView.findViewById(R.id.tv_deviation_case_registered_by)
        val ivStatusCircle: ImageView = itemView.findViewById(R.id.iv_deviation_status_circle)
        val tvStatusFull: TextView = itemView.findViewById(R.id.tv_deviation_status_txt)
        val tvVehicleName: TextView = itemView.findViewById(R.id.tv_deviation_vehicle)
        val tvCaseRegisterDate: TextView = itemView.findViewById(R.id.tv_deviation_case_registered_date)
        val tvCustomerName: TextView = itemView.findViewById(R.id.tv_deviation_client)
        val tvCause: TextView = itemView.findViewById(R.id.tv_deviation_cause)
        val tvTripName: TextView = itemView.findViewById(R.id.tv_deviation_trip_name)
        val tvEventDescription: TextView = itemView.findViewById(R.id.tv_deviation_event_description)
        val tvNote: TextView = itemView.findViewById(R.id.tv_deviation_note)
        /**
         * This container holds the three mediation fields below and is shown or hidden as a whole.
         */
        val layoutMeditation: View = itemView.findViewById(R.id.layout_meditation)
        val tvMeditationCustomer: TextView = itemView.findViewById(R.id.tv_deviation_customer_name)
        val tvMeditationNote: TextView = itemView.findViewById(R.id.tv_mitigation_note)
        val tvMeditationDate: TextView = itemView.findViewById(R.id.tv_deviation_mediation_date)
    }
}
