/*
 * Shows a confirmation dialog with a title, a message, a vehicle number and a vehicle id, and
 * calls back when the submit view is tapped. Callers set it up through Builder, whose build passes
 * the values into the private constructor. The five strings are written to the saved state in
 * onSaveInstanceState and read back in onCreate when the framework recreates the fragment.
 * onViewCreated then fills the text views from the properties, so restored values must be in place
 * before the view is built. Tapping submit notifies the listener and then dismisses the dialog.
 */
package no.evverio.teq.customViews

import android.annotation.SuppressLint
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

/**
 * Values live in constructor properties, not an arguments Bundle. They are set through Builder
 * and kept in the saved instance state.
 */
@SuppressLint("ValidFragment")
class ConfirmationDialog private constructor(
    var title: String, var message: String, var positiveButtonText: String,
    var vehicleNumber: String, var vehicleId: String, var listener: ConfirmationDialogCallBacks?
) :
    DialogFragment() {

    /**
     * The framework uses this constructor when it recreates the fragment; all strings start empty
     * and the listener null until onCreate restores the strings.
     */
    constructor() : this("", "", "", "", "", null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedInstanceState?.let {
            // getString returns null for a missing key, so the elvis operator keeps the current
            // value; a fresh dialog has no saved Bundle and keeps the Builder values.
            title = it.getString("title") ?: title
            message = it.getString("message") ?: message
            positiveButtonText = it.getString("positiveButtonText") ?: positiveButtonText
            vehicleNumber = it.getString("vehicleNumber") ?: vehicleNumber
            vehicleId = it.getString("vehicleId") ?: vehicleId
        }
    }

    /**
     * Only the five strings are written here; the listener is not part of the saved state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
        outState.putString("message", message)
        outState.putString("positiveButtonText", positiveButtonText)
        outState.putString("vehicleNumber", vehicleNumber)
        outState.putString("vehicleId", vehicleId)
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window's default background so that only the inflated layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_dialog_confirm_title).text = title
        requireView().findViewById<TextView>(R.id.tv_dialog_confirm_message).text = message
        requireView().findViewById<TextView>(R.id.vehicle_number).text = vehicleNumber
        requireView().findViewById<TextView>(R.id.vehicle_id).text = vehicleId

        // An empty text, which is the Builder default, leaves the button label set in the layout.
        if (positiveButtonText.isNotEmpty())
            requireView().findViewById<TextView>(R.id.tv_confirm_dialog_submit).text =
                positiveButtonText

        requireView().findViewById<TextView>(R.id.tv_confirm_dialog_submit).onClick {
            // With no listener set, the tap only dismisses the dialog.
            listener?.OnConfirmed()
            dismiss()
        }
    }

    /**
     * Every setter returns the same Builder so calls can be chained; unset fields stay empty
     * strings and the listener stays null.
     */
    class Builder {
        private var builderTitle = ""
        private var builderMessage = ""
        private var builderPositiveButtonText = ""
        private var builderListener: ConfirmationDialogCallBacks? = null
        private var vehicleNumber: String = ""
        private var vehicleId: String = ""

        fun build(): ConfirmationDialog =
            ConfirmationDialog(
                builderTitle,
                builderMessage,
                builderPositiveButtonText,
                vehicleNumber,
                vehicleId,
                builderListener
            )

        fun setTitle(txt: String): Builder {
            this.builderTitle = txt
            return this
        }

        fun setMessage(txt: String): Builder {
            this.builderMessage = txt
            return this
        }

        fun setVehicleNumber(txt: String): Builder {
            this.vehicleNumber = txt
            return this
        }

        fun setVehicleId(vehicleId: String): Builder {
            this.vehicleId = vehicleId
            return this
        }

        fun setPositiveButtonText(txt: String): Builder {
            this.builderPositiveButtonText = txt
            return this
        }


        fun setListener(tmp: ConfirmationDialogCallBacks): Builder {
            this.builderListener = tmp
            return this
        }
    }

    interface ConfirmationDialogCallBacks {
        fun OnConfirmed()
    }
}
