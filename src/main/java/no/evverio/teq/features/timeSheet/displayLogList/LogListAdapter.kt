/*
 * Binds a list of time sheet log entries to RecyclerView rows, one row per entry, showing who
 * created it and when, the initial and payable start and end times, and a comment. Each row's
 * views are found once in the view holder and filled in onBindViewHolder, which formats every
 * timestamp through translateDate. The context is used only to read localized weekday names, and
 * the list is read directly, so its size drives the row count.
 */
package no.evverio.teq.features.timeSheet.displayLogList

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Calendar
import java.util.Date
import no.evverio.teq.R
import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate

class LogListAdapter(
    var context: Context,
    var logList: List<TimeSheetLogModel>
) : androidx.recyclerview.widget.RecyclerView.Adapter<LogListAdapter.LogListViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogListViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_item_log, null, false)

        return LogListViewHolder(v)
    }

    override fun getItemCount(): Int {
        return logList.size
    }

    override fun onBindViewHolder(holder: LogListViewHolder, position: Int) {
        val log: TimeSheetLogModel = logList[position]

        // A null date clears the text the view may still hold from a previous row.
        holder.tvCreateDate.text = log.createDate?.let { translateDate(it) } ?: ""
        holder.tvCreateByName.text = log.createUserName

        // Each missing timestamp becomes an empty string, so the start and end views are set
        // independently of each other.
        holder.tvInitialTimeStart.text = log.initialPayableStart?.let { translateDate(it) } ?: ""
        holder.tvInitialTimeEnd.text = log.initialPayableEnd?.let { translateDate(it) } ?: ""

        holder.tvPayableTimeStart.text = log.payableStart?.let { translateDate(it) } ?: ""
        holder.tvPayableTimeEnd.text = log.payableEnd?.let { translateDate(it) } ?: ""

        holder.tvComment.text = log.comment
    }


    /**
     * Builds the text as the date, the localized weekday abbreviation and the time, separated by
     * single spaces; a Monday gives the date as dd.MM.yyyy, then the mon string, then the time
     * formatted by TIME_PATTERN_HOUR_MINUTES.
     */
    fun translateDate(date: Date): String {
        var day = ""
        val c = Calendar.getInstance()
        c.time = date

        c.firstDayOfWeek = Calendar.SATURDAY
        // All seven DAY_OF_WEEK values are matched, so day ends up holding one of the resource
        // strings rather than its empty start value.
        when (c.get(Calendar.DAY_OF_WEEK)) {
            Calendar.MONDAY -> day = context.resources.getString(R.string.mon)
            Calendar.TUESDAY -> day = context.resources.getString(R.string.tue)
            Calendar.WEDNESDAY -> day = context.resources.getString(R.string.wed)
            Calendar.THURSDAY -> day = context.resources.getString(R.string.thu)
            Calendar.FRIDAY -> day = context.resources.getString(R.string.fri)
            Calendar.SATURDAY -> day = context.resources.getString(R.string.sat)
            Calendar.SUNDAY -> day = context.resources.getString(R.string.sun)
        }

        return getStringFromDate(date, "dd.MM.yyyy") + " " + day + " " + getStringFromDate(date, TIME_PATTERN_HOUR_MINUTES)
    }


    inner class LogListViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        var tvCreateDate: TextView = itemView.findViewById<View>(R.id.tv_log_create_date) as TextView
        var tvCreateByName: TextView = itemView.findViewById<View>(R.id.tv_log_changed_by_name) as TextView

        var tvInitialTimeStart: TextView = itemView.findViewById<View>(R.id.tv_log_initial_time_start) as TextView
        var tvInitialTimeEnd: TextView = itemView.findViewById<View>(R.id.tv_log_initial_time_end) as TextView

        /**
         * The payable times are shown in the views whose ids are named updated.
         */
        var tvPayableTimeStart: TextView = itemView.findViewById<View>(R.id.tv_log_updated_time_start) as TextView
        var tvPayableTimeEnd: TextView = itemView.findViewById<View>(R.id.tv_log_updated_time_end) as TextView

        var tvComment: TextView = itemView.findViewById<View>(R.id.tv_log_comment) as TextView
    }

}
