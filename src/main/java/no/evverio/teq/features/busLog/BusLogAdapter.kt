/*
 * Turns a list of bus log models into rows that show each log's id and creation date. Every row
 * also shows the same session user name and current vehicle name. Tapping a row's button passes
 * that log's id to the listener. setList stores the caller's list reference without copying, so
 * addToList also grows the caller's list.
 */
package no.evverio.teq.features.busLog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import no.evverio.teq.R
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.utils.getSessionUserName

import org.jetbrains.anko.sdk25.coroutines.onClick

class BusLogAdapter(private var listener: BusLogListener) : RecyclerView.Adapter<BusLogAdapter.BusLogViewHolder>() {
    /**
     * Must be set through setList before the RecyclerView calls getItemCount, or the lateinit
     * access throws.
     */
    lateinit var busLogs: MutableList<BusLogModel>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BusLogViewHolder {
        return BusLogViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.list_item_bus_log, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return busLogs.size
    }

    override fun onBindViewHolder(holder: BusLogViewHolder, position: Int) {
        holder.idTextView.text = busLogs[position].id.toString()
        holder.dateTextView.text = busLogs[position].createDate.toString()
        // The logger and vehicle come from the session and the current vehicle, not from the log.
        holder.loggerNameTextView.text = getSessionUserName().toString()
        holder.vehicleTextView.text = myVehicleName.toString()
        holder.view.onClick {
            // Reads the log at the position this row was bound at.
            listener.onViewClick(busLogs[position].id)
        }
    }

    fun setList(busLogs: MutableList<BusLogModel>) {
        this.busLogs = busLogs
    }

    fun addToList(busLogs: List<BusLogModel>) {
        this.busLogs.addAll(busLogs)
    }

    inner class BusLogViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var idTextView: TextView = v.findViewById(R.id.tv_id)
        var dateTextView: TextView = v.findViewById(R.id.tv_day_text)
        var loggerNameTextView: TextView = v.findViewById(R.id.tv_logger_name)
        var vehicleTextView: TextView = v.findViewById(R.id.tv_vehicle_name)
        var view: Button = v.findViewById(R.id.bt_view)
    }
}
