/*
 * A RecyclerView adapter for daily time sheets. Each row shows the date as dd.MM.yyyy and the
 * total time, and hosts two nested vertical lists. The first lists the day's entries through
 * TimeSheetEntryAdapter. The second lists category totals through TimeSheetEntryCategoryAdapter.
 * Each bind copies timeSheetEntryListener into a new entry adapter, so the listener must be set
 * before rows bind. updateDataSet swaps the backing list and rebinds every row.
 */
package no.evverio.teq.features.timeSheet

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.TimeSheetModel
import no.evverio.teq.utils.getStringFromDate

class TimeSheetListAdapter(
    var context: Context,
    private var timeSheets: MutableList<TimeSheetModel>
) : RecyclerView.Adapter<TimeSheetListAdapter.TimeSheetViewHolder>() {

    var timeSheetEntryListener: TimeSheetEntryAdapter.TimeSheetEntryListener? = null

    override fun getItemCount(): Int {
        return timeSheets.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeSheetListAdapter.TimeSheetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_time_sheet, parent, false)
        return TimeSheetViewHolder(view)
    }

    override fun onBindViewHolder(holder: TimeSheetListAdapter.TimeSheetViewHolder, position: Int) {


        val model = timeSheets[position]

        holder.tvDate.text = getStringFromDate(model.date, "dd.MM.yyyy")
        holder.tvTime.text = model.totalTime

        // Fresh layout managers and adapters are built on every bind, so a recycled holder's
        // nested lists show only the current day's data.
        holder.rvList.layoutManager = LinearLayoutManager(context)
        val adapter = TimeSheetEntryAdapter(model.entryList)
        adapter.listener = timeSheetEntryListener

        holder.rvList.adapter = adapter

        //setup entry category
        holder.rvCategoryList.layoutManager = LinearLayoutManager(context)
        val categoryAdapter = TimeSheetEntryCategoryAdapter(context, model.categoryList)
        holder.rvCategoryList.adapter = categoryAdapter

        // The flag on the holder makes the touch listener register once per holder; adding it on
        // every rebind would stack duplicate listeners on the same view.
        if (!holder.categoryTouchListenerAdded) holder.rvCategoryList.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                val action = e.action
                when (action) {
                    // During a drag inside the category list, this asks the parent not to
                    // intercept, so the outer list does not take over the gesture. Returning false
                    // leaves the event to normal child handling.
                    MotionEvent.ACTION_MOVE -> rv.parent.requestDisallowInterceptTouchEvent(true)
                }
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {

            }

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {

            }
        })
        holder.categoryTouchListenerAdded = true


    }


    inner class TimeSheetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDate = itemView.findViewById<TextView>(R.id.tv_time_sheet_list_date)
        var tvTime = itemView.findViewById<TextView>(R.id.tv_time_sheet_list_total_time)
        var rvList = itemView.findViewById<RecyclerView>(R.id.rv_time_sheet_entry_list)
        var rvCategoryList = itemView.findViewById<View>(R.id.rv_category_list) as RecyclerView
        var categoryTouchListenerAdded = false
    }

    /**
     * The new list is kept by reference, not copied, and notifyDataSetChanged makes every visible
     * row rebind.
     */
    fun updateDataSet(newDataList: MutableList<TimeSheetModel>) {
        this.timeSheets = newDataList
        notifyDataSetChanged()
    }
}
