package no.evverio.teq.features.timeSheet.displayLogList

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import no.evverio.teq.R
import no.evverio.teq.models.TimeSheetLogModel
import org.jetbrains.anko.sdk25.coroutines.onClick

class LogListDialog : DialogFragment() {
    /**
     * Must be set before the view is created; the adapter gets this list once in onViewCreated, so
     * reassigning it later does not update the rows. It is kept in the saved state, so a dialog
     * rebuilt by the fragment manager shows the same rows.
     */
    var logList: List<TimeSheetLogModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        logList = savedInstanceState?.getSerializable("logList") as? List<TimeSheetLogModel> ?: logList
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("logList", ArrayList(logList))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val view = inflater.inflate(R.layout.dialog_log_list, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val ivClose: ImageView = requireView().findViewById(R.id.iv_dialog_log_list_close)
        ivClose.onClick { dismiss() }

        val rvLogList: RecyclerView = requireView().findViewById(R.id.rv_log_list)

        // activity!! throws if the fragment is detached; onViewCreated runs only while it is
        // attached.
        rvLogList.layoutManager = LinearLayoutManager(activity!!)
        val adapter = LogListAdapter(activity!!, logList)

        rvLogList.adapter = adapter
    }

}
