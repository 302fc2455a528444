/*
 * Shows a delete-confirmation dialog; tapping the confirm text calls the listener's
 * onDeleteConfirm and then dismisses the dialog. The caller assigns listener before showing it;
 * when listener is null, a tap only closes the dialog.
 */
package no.evverio.teq.customViews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import no.evverio.teq.R

import org.jetbrains.anko.sdk25.coroutines.onClick

class DeleteConfirmDialog : DialogFragment() {

  var listener: DeleteConfirmDialogCallBack? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View? {
    // Clearing the window background leaves only the inflated layout's own drawing visible.
    dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    return inflater.inflate(R.layout.dialog_delete_confirm, null, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    val confirmTextView =
        requireView().findViewById<TextView>(R.id.tv_delete_confirm)

    confirmTextView.onClick {
      listener?.onDeleteConfirm()
      dismiss()
    }
  }

  interface DeleteConfirmDialogCallBack {
    fun onDeleteConfirm()
  }

}
