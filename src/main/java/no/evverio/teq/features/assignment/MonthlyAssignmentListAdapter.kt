/*
 * Shows assignments grouped by day: each row of the outer RecyclerView holds a day label and an
 * inner RecyclerView driven by an AssignmentListAdapter over that day's assignmentList. Clicks in
 * an inner list are passed to MonthlyAssignmentListListener as a pair: the day's position and the
 * assignment's position within that day. refreshAssignmentList swaps the whole backing list and
 * rebinds every row. Each label is either the uppercased "today" string or the text built by
 * translateDateFormatInLanguage.
 */
package no.evverio.teq.features.assignment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Calendar
import java.util.Date

import no.evverio.teq.R
import no.evverio.teq.utils.isSameDate

/**
 * dayAssignmentList is replaced only through refreshAssignmentList, and the single listener
 * receives clicks from every day's inner list.
 */
class MonthlyAssignmentListAdapter(
    var context: Context,
    private var dayAssignmentList: List<AssignmentListByDateModel>,
    private var listener: MonthlyAssignmentListListener
) : RecyclerView.Adapter<MonthlyAssignmentListAdapter.MonthlyViewHolder>() {

    /**
     * Rows are inflated without being attached to the parent, so the RecyclerView owns their
     * layout params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MonthlyViewHolder {
        return MonthlyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_monthly_assignment, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MonthlyViewHolder, position: Int) {

        // The inner adapter only knows an index inside its own day, so this wrapper captures the
        // outer position at bind time and forwards both indices.
        val assignmentListener = object : AssignmentListAdapter.AssignmentListListener {
            override fun OnAssignmentClick(assignmentPosition: Int) {
                listener.OnMonthlyAssignmentClick(position, assignmentPosition)
            }
        }
        val item = dayAssignmentList[position]
        // When isSameDate matches the item's date against the current moment, the today string is
        // shown, uppercased with the default locale.
        if (isSameDate(item.date, Date())) {
            holder.tvDay.text = context.resources.getString(R.string.today).toUpperCase()
        } else {
            holder.tvDay.text = translateDateFormatInLanguage(item.date)
        }

        // A new inner adapter and layout manager are built on every bind, so a recycled holder
        // never keeps the previous day's assignments.
        var assignmentAdapter = AssignmentListAdapter(context, item.assignmentList, assignmentListener)
        holder.rvList.layoutManager = LinearLayoutManager(context)
        holder.rvList.adapter = assignmentAdapter
    }

    override fun getItemCount(): Int {
        return dayAssignmentList.size
    }

    inner class MonthlyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var tvDay = itemView.findViewById<TextView>(R.id.tv_day_text)

        var rvList = itemView.findViewById<RecyclerView>(R.id.rv_monthly_assignment_list)
    }


    /**
     * The reference is swapped rather than copied, and notifyDataSetChanged rebinds every row,
     * which also refreshes the positions captured by the click wrappers.
     */
    fun refreshAssignmentList(list: List<AssignmentListByDateModel>) {
        dayAssignmentList = list
        notifyDataSetChanged()
    }

    /**
     * dayPosition indexes dayAssignmentList, and assignmentPosition indexes that day's
     * assignmentList.
     */
    interface MonthlyAssignmentListListener {
        fun OnMonthlyAssignmentClick(dayPosition: Int, assignmentPosition: Int)
    }

    // Builds a localized label from the weekday, day of month, month name and year
    private fun translateDateFormatInLanguage(date: Date): String {
        // The pieces are appended in a fixed order. For day of month 5 the result reads "<weekday>
        // - 5  - <month>.<year>", with a double space where the trailing space meets the month
        // separator.
        var dateFormat = ""
        val c = Calendar.getInstance()
        c.time = date
        c.firstDayOfWeek = Calendar.SATURDAY
        // Every Calendar weekday constant has a branch, so the label always starts with one of the
        // seven resource strings.
        when (c.get(Calendar.DAY_OF_WEEK)) {
            Calendar.SUNDAY -> {
                dateFormat = context.resources.getString(R.string.sun)
            }
            Calendar.MONDAY -> {
                dateFormat = context.resources.getString(R.string.mon)
            }
            Calendar.TUESDAY -> {
                dateFormat = context.resources.getString(R.string.tue)
            }
            Calendar.WEDNESDAY -> {
                dateFormat = context.resources.getString(R.string.wed)
            }
            Calendar.THURSDAY -> {
                dateFormat = context.resources.getString(R.string.thu)
            }
            Calendar.FRIDAY -> {
                dateFormat = context.resources.getString(R.string.fri)
            }
            Calendar.SATURDAY -> {
                dateFormat = context.resources.getString(R.string.sat)
            }
        }
        dateFormat += " - " + c.get(Calendar.DAY_OF_MONTH) + " "
        // Calendar.MONTH is zero-based, and the JANUARY to DECEMBER constants follow that
        // numbering, so each of the twelve months maps to its own resource.
        when (c.get(Calendar.MONTH)) {
            Calendar.JANUARY -> {
                dateFormat += " - " + context.resources.getString(R.string.january)

            }
            Calendar.FEBRUARY -> {
                dateFormat += " - " + context.resources.getString(R.string.february)
            }
            Calendar.MARCH -> {
                dateFormat += " - " + context.resources.getString(R.string.march)
            }
            Calendar.APRIL -> {
                dateFormat += " - " + context.resources.getString(R.string.april)
            }
            Calendar.MAY -> {
                dateFormat += " - " + context.resources.getString(R.string.may)
            }
            Calendar.JUNE -> {
                dateFormat += " - " + context.resources.getString(R.string.june)
            }
            Calendar.JULY -> {
                dateFormat += " - " + context.resources.getString(R.string.july)
            }
            Calendar.AUGUST -> {
                dateFormat += " - " + context.resources.getString(R.string.august)
            }

            Calendar.SEPTEMBER -> {
                dateFormat += " - " + context.resources.getString(R.string.september)
            }
            Calendar.OCTOBER -> {
                dateFormat += " - " + context.resources.getString(R.string.october)
            }
            Calendar.NOVEMBER -> {
                dateFormat += " - " + context.resources.getString(R.string.november)
            }
            Calendar.DECEMBER -> {
                dateFormat += " - " + context.resources.getString(R.string.december)
            }
        }
        dateFormat += "." + c.get(Calendar.YEAR)
        return dateFormat
    }
}
