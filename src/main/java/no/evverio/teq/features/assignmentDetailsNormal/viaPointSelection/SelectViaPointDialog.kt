/*
 * Shows the via-point list through SelectViaPointAdapter and passes taps to a listener supplied by
 * the caller. The caller must set both listener and viaPointList before the view is created,
 * because onViewCreated reads them only once when it builds the adapter. If the list is still the
 * empty default at that point, the dialog dismisses itself immediately.
 */
package no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import no.evverio.teq.R
import no.evverio.teq.features.assignmentDetailsNormal.ViaPointModel

class SelectViaPointDialog : DialogFragment() {

    var listener: SelectViaPointAdapter.SelectViaPointCallBacks? = null
    var viaPointList: List<ViaPointModel> = ArrayList()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT));
        return inflater.inflate(R.layout.dialog_select_view_point, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing to choose from, so close right away
        if (viaPointList.isEmpty() || activity == null) {
            dismiss()
            return
        }

        val mAdapter = SelectViaPointAdapter(viaPointList)

        // Nothing here dismisses the dialog after a selection, so closing it after a tap is up to
        // the listener.
        mAdapter.listener = listener

        requireView().findViewById<RecyclerView>(R.id.rv_dialog_select_via_point).layoutManager = LinearLayoutManager(activity!!)
        requireView().findViewById<RecyclerView>(R.id.rv_dialog_select_via_point).adapter = mAdapter


    }
}
