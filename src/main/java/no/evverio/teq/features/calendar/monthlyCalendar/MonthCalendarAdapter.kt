/*
 * Renders a month grid in a RecyclerView, with one cell for each date in dayList in list order.
 * Each cell is styled by whether its date is in monthLyDate's month, whether it equals actualDate,
 * and which entries in eventList fall on that day. onBindViewHolder first resets color, visibility
 * and background, because cells are recycled, and then applies event styling. setEvents swaps the
 * event list and rebinds every cell, and a tap on a cell passes its date to MonthCalendarListener.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import java.util.Date

import no.evverio.teq.R
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isSameDate
import no.evverio.teq.utils.isSameMonth

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * monthLyDate decides which days are drawn black and which are grey, and actualDate is the one
 * date given the circle background. dayList is fixed at construction, so only the events can
 * change later.
 */
class MonthCalendarAdapter(
    private val monthLyDate: Date,
    private val actualDate: Date,
    private val dayList: List<Date>,
    private var eventList: List<MonthlyCalenderCustomModel>,
    private var listener: MonthCalendarListener
) :
    androidx.recyclerview.widget.RecyclerView.Adapter<MonthCalendarAdapter.MonthCalendarViewHolder>() {

    override fun onBindViewHolder(holder: MonthCalendarViewHolder, position: Int) {
        // Text color and assignment visibility are set in both branches so a recycled cell never
        // keeps a previous date's look. Days outside the shown month are grey.
        if (!isSameMonth(monthLyDate, dayList[position])) {
            holder.tvDayName.setTextColor(Color.parseColor("#b3b5b9"))
            holder.tv_assignment.visibility = View.GONE
        }else{
            holder.tvDayName.setTextColor(Color.parseColor("#000000"))
            holder.tv_assignment.visibility = View.GONE
        }

        // The background is reset in both branches so a recycled cell loses any earlier highlight
        // or event drawable.
        if (isSameDate(actualDate, dayList[position])) {
            holder.currentLayout.setBackgroundResource(R.drawable.ic_current_date_bg_circle)
            holder.dayLayouts.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.white))
        } else {
            holder.currentLayout.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.white))
            holder.dayLayouts.setBackgroundColor(holder.itemView.context.resources.getColor(R.color.white))
        }
        holder.tvDayName.text = getStringFromDate(dayList[position], "d")

        // Events that fall on this day
        val mylist = eventList.filter {
            // This scans every event on each bind, so the cost is the event count times the number
            // of cells bound.
            isSameDate(dayList[position], it.date)
        }
        mylist.forEach {
            // Events are applied in list order, and each can overwrite what an earlier one set.
            // For example, an assignment followed by a non-assignment on the same day ends with
            // the indicator INVISIBLE.
            if (it.isAssignment) {
                holder.tv_assignment.visibility = View.VISIBLE
                holder.dayLayouts.setBackgroundResource(R.drawable.ic_circular_white_cal)
                if (!isSameMonth(monthLyDate, dayList[position])) {
                    holder.tvDayName.setTextColor(Color.parseColor("#b3b5b9"))
                }else{
                    holder.tvDayName.setTextColor(Color.parseColor("#000000"))
                }

            } else {
                holder.tv_assignment.visibility = View.INVISIBLE
            }
            // Within one event, absence wins over availability. The rest and want-to-work
            // backgrounds are used only when isAvailability is true, and all three use white text.
            if (it.isAbsence) {
                holder.dayLayouts.setBackgroundResource(R.drawable.ic_circular_absence_cal)
                holder.tvDayName.setTextColor(Color.parseColor("#FFFFFF"))
            } else if (it.isAvailability) {
                if (it.isRest) {
                    holder.dayLayouts.setBackgroundResource(R.drawable.ic_circular_rest_cal)
                    holder.tvDayName.setTextColor(Color.parseColor("#FFFFFF"))
                } else {
                    holder.dayLayouts.setBackgroundResource(R.drawable.ic_circular_want_to_work_cal)
                    holder.tvDayName.setTextColor(Color.parseColor("#FFFFFF"))
                }
            }
        }
        holder.bind(listener, dayList[position])
    }

    override fun getItemCount(): Int {
        return dayList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthCalendarViewHolder {

        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_calendar_day, parent, false)

        return MonthCalendarViewHolder(itemView)
    }

    class MonthCalendarViewHolder(itemView: View) :
        androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val tvDayName: TextView = itemView.findViewById(R.id.tv_day_of_month)
        val tv_assignment: TextView = itemView.findViewById(R.id.tv_assignment)
        val dayLayouts: LinearLayout = itemView.findViewById(R.id.dayLayouts)
        val currentLayout: LinearLayout = itemView.findViewById(R.id.currentLayout)


        /**
         * The click handler is replaced on every bind, so a recycled view reports the date it
         * shows now.
         */
        fun bind(listener: MonthCalendarListener, date: Date) {
            itemView.onClick {
                listener.OnDateSelected(date)
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds all cells, because any day's event styling may have changed.
     */
    public fun setEvents(events: List<MonthlyCalenderCustomModel>) {
        eventList = events
        notifyDataSetChanged()
    }

    public interface MonthCalendarListener {
        fun OnDateSelected(date: Date)
    }
}
