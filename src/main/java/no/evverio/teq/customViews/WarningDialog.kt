/*
 * Shows a modal warning with a title, a message and a white close icon over a transparent window
 * background. Builder collects both strings, and build copies them into a new dialog's title and
 * message properties. onViewCreated later writes those properties into the layout, so they must be
 * set before the view is created.
 */
package no.evverio.teq.customViews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import no.evverio.teq.R

import org.jetbrains.anko.sdk25.coroutines.onClick

class WarningDialog : DialogFragment() {

    var title = ""
    var message = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Clearing the window background leaves only the layout's own background visible; the !!
        // throws if the fragment has no dialog.
        val window = dialog?.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_warning, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.tv_warning_title).text = title
        requireView().findViewById<TextView>(R.id.tv_dialog_warning_message).text = message
        requireView().findViewById<ImageView>(R.id.iv_dialog_warning_close).onClick {
            dismiss()
        }
        // activity!! throws if the fragment is detached when the icon is tinted.
        val tintColor = ContextCompat.getColor(this.activity!!, R.color.white)
        requireView().findViewById<ImageView>(R.id.iv_dialog_warning_close).setColorFilter(tintColor)
    }

    class Builder {

        /**
         * Both start empty, so calling build without the setters gives a dialog with empty title
         * and message text.
         */
        private var builderTitle: String = ""
        private var builderMessage: String = ""


        fun setTitle(message: String): Builder {
            builderTitle = message
            return this
        }


        fun setMessage(message: String): Builder {
            builderMessage = message
            return this
        }

        fun build(): WarningDialog {
            val dialog = WarningDialog()
            dialog.title = builderTitle
            dialog.message = builderMessage
            return dialog
        }
    }
}
