/*
 * Shows a dialog that back press and outside touches can't cancel. Its agree button stores
 * agreement through setIsAgreed(true) and then closes the dialog.
 */
package no.evverio.teq.customViews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.DialogFragment

import no.evverio.teq.R
import no.evverio.teq.utils.setIsAgreed

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Shows the terms and conditions until the driver agrees; agreeing stores the "tnc" flag, so the
 * login screen stops showing it.
 */
class TermsAndConditionDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With cancelling turned off, the agree button's dismiss call is the dialog's own way out,
        // so agreement is stored before it closes.
        isCancelable = false
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_terms_and_condition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.btn_terms_agree).onClick {
            // The flag is stored before dismiss, so it is already set once the dialog is gone.
            setIsAgreed(true)
            dismiss()
        }
    }
}
