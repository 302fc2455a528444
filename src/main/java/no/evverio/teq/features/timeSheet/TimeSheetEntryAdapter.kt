/*
 * Renders a list of time sheet entries as RecyclerView rows and forwards taps on a row's icons to
 * a listener. onCreateViewHolder inflates a row, and its holder looks up the row's views once.
 * onBindViewHolder then fills those views from entryList by position: the paid background, a
 * localized category label, the deviation icon, log and divider visibility, click handlers, and
 * the opacity of the edit, delete and lock icons for the signed-in employee's own entries. Rows
 * are recycled, so each bind resets every view state that some other entry may have changed.
 */
package no.evverio.teq.features.timeSheet

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.TimeSheetEntryModel
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_CLEANING
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_HR_ABSENCE
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OTHER
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_SERVICE
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP_MANUAL
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_WAITING
import no.evverio.teq.utils.getResourceString
import no.evverio.teq.utils.getUserSession

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * The list is only read here, by position, both when binding and when an icon is tapped.
 */
class TimeSheetEntryAdapter(private var entryList: List<TimeSheetEntryModel>) :
        RecyclerView.Adapter<TimeSheetEntryAdapter.TimeSheetEntryViewHolder>() {

    /**
     * Read at bind time, so setting it later attaches handlers only to rows bound after that.
     */
    var listener: TimeSheetEntryListener? = null

    override fun onBindViewHolder(holder: TimeSheetEntryViewHolder, position: Int) {

        val entryModel = entryList[position]

        // Both branches set the background because a recycled row may still show a previous
        // entry's paid colour; newDrawable gives each unpaid row its own copy of the layout's
        // original background.
        if(entryModel.isPaid) {
            holder.layoutContainer.setBackgroundColor(Color.parseColor("#d1f8e6"))
        } else {
            holder.layoutContainer.background = holder.defaultBackground?.newDrawable()
        }


        holder.tvReg.text = entryModel.reg

        // Categories are compared without regard to case, so "TRIP" and "trip" both give the trip
        // label; a category matching none of these constants leaves tvCat unchanged.
        if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_TRIP.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.trip)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_TRIP_MANUAL.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.trip_manual)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.fixed_manual)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_FIXED.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.fixed)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_OTHER.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.other)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_CLEANING.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.cleaning)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_SERVICE.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.service)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_HR_ABSENCE.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.hr_absence)
        }else if(entryModel.cat?.toLowerCase() == TIME_SHEET_CATEGORY_WAITING.toLowerCase()){
            holder.tvCat.text = getResourceString(R.string.waiting)
        }

        holder.tvDescription.text = entryModel.description

        holder.tvTime.text = entryModel.payableTime

        if(entryModel.isLog) {
            holder.ivLog.visibility = View.VISIBLE
        }



        // Resets any dimming left on a recycled row; only the fallback branch and the 'h' rule
        // below dim the icon again.
        holder.ivEdit.alpha = 1f
        // Only the first character counts, so "green" and "grey" both show a full green check,
        // while "blue" gets a dimmed one; indexing [0] needs a non-empty string.
        when(entryModel.deviationColor[0]){

            'r' -> {
                holder.ivEdit.setImageResource(R.drawable.ic_warning_red)
            }

            'y' -> {
                holder.ivEdit.setImageResource(R.drawable.ic_notification_yellow)
            }

            'g' -> {
                holder.ivEdit.setImageResource(R.drawable.ic_circle_check_green)
            }

            else -> {
                holder.ivEdit.setImageResource(R.drawable.ic_circle_check_green)
                holder.ivEdit.alpha = 0.4f
            }

        }

        // Must run after the deviation icon is chosen so it overrides it: a category starting with
        // 'h' (any case) always shows a dimmed green check.
        if(entryModel.cat.firstOrNull()?.toLowerCase() == 'h'){
            holder.ivEdit.setImageResource(R.drawable.ic_circle_check_green)
            holder.ivEdit.alpha = 0.4f
        }

        // Both branches are needed so a recycled row does not keep the log icon of a logged entry.
        if(entryModel.isLog){
            holder.ivLog.visibility = View.VISIBLE
        } else {
            holder.ivLog.visibility = View.GONE
        }

        // itemCount is the list size, so with 5 entries only position 4 hides its divider.
        if(position == itemCount - 1){
            holder.divider.visibility = View.GONE
        } else {
            holder.divider.visibility = View.VISIBLE
        }

        // Without a listener, or for 'h' categories, the handlers are cleared so a recycled row
        // cannot fire callbacks for a previous entry; the lock icon never gets a handler.
        if(listener != null && entryModel.cat.firstOrNull()?.toLowerCase() != 'h'){
            holder.bind(listener!!,position)
        } else {
            holder.ivEdit.setOnClickListener(null)
            holder.ivDelete.setOnClickListener(null)
            holder.ivLog.setOnClickListener(null)
        }


        // Rows from another driver stop here, with the edit icon hidden and the delete and lock
        // icons at full opacity, as laid out; the rest is set only for the signed-in employee's
        // own entries.
        if(entryModel.driverId != getUserSession().employeeId){
            holder.ivEdit.visibility = View.INVISIBLE
            holder.ivDelete.alpha = 1f
            holder.ivLock.alpha = 1f
            return
        }

        // Undoes the hiding applied when this holder last showed another driver's row.
        holder.ivEdit.visibility = View.VISIBLE

        // Only the opacity shows deletability; bind above still attaches the delete handler either
        // way.
        if(entryModel.isDeletable){
            holder.ivDelete.alpha = 1f
        } else holder.ivDelete.alpha = 0.4f

        // A locked entry shows the lock at full opacity, and an unlocked one shows it dimmed to
        // 0.4.
        if(entryModel.isLocked) {
            holder.ivLock.alpha = 1f
        }else  holder.ivLock.alpha = 0.4f

    }


    override fun getItemCount(): Int {
        return entryList.size
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself; the parent is passed only so
     * the layout params resolve.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSheetEntryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_time_sheet_entry,parent,false)
        return TimeSheetEntryViewHolder(itemView)
    }


    /**
     * Inner so the click lambdas in bind can read the adapter's entryList. Views are found once
     * per holder and reused on every bind.
     */
    inner class TimeSheetEntryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var layoutContainer = itemView.findViewById<View>(R.id.layout_time_sheet_entry) as View
        /**
         * Captured at creation, before any bind changes the background, so it holds the layout's
         * own drawable, or null if the layout has none.
         */
        val defaultBackground = layoutContainer.background?.constantState
        var tvReg = itemView.findViewById<TextView>(R.id.tv_time_sheet_entry_reg)
        var tvCat = itemView.findViewById<TextView>(R.id.tv_time_sheet_entry_cat)
        var tvDescription = itemView.findViewById<TextView>(R.id.tv_time_sheet_entry_description)
        var tvTime = itemView.findViewById<TextView>(R.id.tv_time_sheet_entry_time)
        var ivLog = itemView.findViewById<ImageView>(R.id.tv_time_sheet_entry_log)
        var ivDelete = itemView.findViewById<View>(R.id.iv_time_sheet_entry_delete) as ImageView
        var ivLock = itemView.findViewById<View>(R.id.iv_time_sheet_entry_lock) as ImageView
        var ivEdit = itemView.findViewById<View>(R.id.iv_time_sheet_entry_edit) as ImageView
        var divider = itemView.findViewById<View>(R.id.view_footer_divider) as View


        /**
         * Each lambda looks the entry up when tapped, using the position from the last bind of
         * this holder.
         */
        fun bind(listener: TimeSheetEntryListener, position: Int) {

            ivEdit.onClick {
                listener.onEntryDetailsClicked(entryList[position])
            }

            ivDelete.onClick {
                listener.onEntryDeleteClicked(entryList[position])
            }

            ivLog.onClick {
                listener.onLogDetailsClicked(entryList[position])
            }
        }
    }


    /**
     * Each callback receives the entry model of the row whose icon was tapped.
     */
    interface TimeSheetEntryListener {
        fun onEntryDetailsClicked(entryModel: TimeSheetEntryModel)
        fun onLogDetailsClicked(entryModel: TimeSheetEntryModel)
        fun onEntryDeleteClicked(entryModel: TimeSheetEntryModel)
    }

}
