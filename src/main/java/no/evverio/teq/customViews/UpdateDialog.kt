/*
 * Shows a configurable dialog with a title, a message, an icon, an optional text field and
 * positive and negative buttons. Instances come only from the nested Builder, which gathers
 * settings with defaults and passes them to the private constructor. onCreateView inflates the
 * layout and applies the cancel flag, and onViewCreated then fills the views and attaches click
 * handlers. The positive button hands the trimmed field text to the callback, and the negative
 * button dismisses the dialog.
 */
package no.evverio.teq.customViews

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import de.hdodenhof.circleimageview.CircleImageView
import no.evverio.teq.R
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Every setting is a constructor argument, so the dialog cannot be configured through a
 * no-argument constructor.
 */
@SuppressLint("ValidFragment")
class UpdateDialog private constructor(
    internal var title: String,
    internal var message: String,
    internal var inputHint: String,
    internal var positiveButtonText: String,
    internal var negativeButtonText: String,
    internal var enableUserInput: Boolean,
    internal var userInputType: Int,
    internal var cancelAble: Boolean,
    internal var iconId: Int,
    internal var listener: UpdateDialogCallback?,
    internal var presetString: String?,
    internal var isConfirmationDialog: Boolean,
    internal var isEditable: Boolean,
    internal var isPresetInputClearFirst: Boolean
) : DialogFragment() {

    // Set once the preset input has been cleared on the first tap
    var isCleanedFirstTime = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A transparent window background lets the inflated layout's own shape show in place of
        // the default dialog frame.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_confirm_old, container, false)
        // Applied here so that back presses and outside taps follow the builder flag, which
        // defaults to true.
        isCancelable = cancelAble
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tv_welcome_doalog_title).text = title
        requireView().findViewById<TextView>(R.id.tv_bus_name).text = message
        // Preset text is written even when the field is hidden, so the positive callback can still
        // deliver it. The cursor is placed at the end, for example at position 3 for "abc".
        presetString?.apply {
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).text = SpannableStringBuilder(this)
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).setSelection(this.length)
        }
        if (enableUserInput) {
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).visibility = View.VISIBLE
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).inputType = userInputType
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).hint = inputHint
        } else {
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).visibility = View.INVISIBLE
        }
        // An empty label keeps the text defined in the layout.
        if (positiveButtonText.isNotEmpty()) {
            requireView().findViewById<Button>(R.id.confirm_dialog_button_positive).text = positiveButtonText
        }
        // The field is looked up once here and reused by the clear-on-first-tap handler below.
        val text = requireView().findViewById<EditText>(R.id.confirm_dialog_input)
        requireView().findViewById<Button>(R.id.confirm_dialog_button_positive).onClick {
            // The text is read when the button is clicked, not when the dialog is built, and
            // surrounding spaces are trimmed, so "  42 " arrives as "42". This handler does not
            // dismiss the dialog; that is left to the listener.
            listener?.onPositiveButtonClicked(requireView().findViewById<EditText>(R.id.confirm_dialog_input).text.toString().trim())
        }
        if (negativeButtonText.isNotEmpty()) {
            requireView().findViewById<Button>(R.id.confirm_dialog_button_negative).text = negativeButtonText
        }

        // A confirmation dialog hides the negative button and its divider and keeps only the
        // positive action.
        if (isConfirmationDialog) {
            requireView().findViewById<Button>(R.id.confirm_dialog_button_negative).visibility = View.GONE
            requireView().findViewById<View>(R.id.dividerView).visibility = View.GONE
        }

        // The field can no longer take focus, so the keyboard does not open for it and the shown
        // text cannot be edited.
        if (!isEditable) {
            requireView().findViewById<EditText>(R.id.confirm_dialog_input).apply {
                isFocusable = false
                isFocusableInTouchMode = false
                isClickable = false
            }
        }

        // Example: with the preset "10", the first tap empties the field and the user types "12".
        // A later tap leaves "12" in place because the flag is already set.
        if (isPresetInputClearFirst) {
            text.onClick {
                if (!isCleanedFirstTime) {
                    text.text.clear()
                    isCleanedFirstTime = true
                }
            }
        }

        requireView().findViewById<Button>(R.id.confirm_dialog_button_negative).onClick {
            dismiss()
        }
        // The icon resource is resolved against the fragment's context, so this runs only after
        // the fragment is attached.
        requireView().findViewById<CircleImageView>(R.id.confirm_dialog_icon).setImageDrawable(
            ContextCompat.getDrawable(
                context!!,
                iconId
            )
        )
    }

    /**
     * Receives the trimmed text of the input field. That text is an empty string when there was no
     * preset and the user typed nothing.
     */
    interface UpdateDialogCallback {
        fun onPositiveButtonClicked(userInput: String)
    }

    class Builder() {

        private var title = ""
        private var message = ""
        private var inputHint = ""
        private var positiveButtonText = ""
        private var negativeButtonText = ""
        private var enableUserInput = false
        /**
         * Plain text by default. Other InputType flags, such as numeric ones, can be set through
         * setUserInputType.
         */
        private var userInputType = InputType.TYPE_CLASS_TEXT
        private var cancelAble = true
        /**
         * The builder's default icon, used when setIconId is not called.
         */
        private var iconId = R.drawable.oslo_bus_logo
        private var listener: UpdateDialogCallback? = null
        /**
         * Stays null unless setPresetInput is called, and in that case onViewCreated writes
         * nothing into the field.
         */
        private var presetInput: String? = null
        private var isConfirmationDialog: Boolean = false
        private var isEditable: Boolean = true
        private var isPresetInputClearFirst: Boolean = false

        /**
         * Arguments are passed by position in the constructor's order, so they must stay aligned
         * with it. Each call returns a new dialog, and the builder can be reused.
         */
        fun build() =
            UpdateDialog(
                title,
                message,
                inputHint,
                positiveButtonText,
                negativeButtonText,
                enableUserInput,
                userInputType,
                cancelAble,
                iconId,
                listener,
                presetInput,
                isConfirmationDialog,
                isEditable,
                isPresetInputClearFirst
            )

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setMessage(message: String): Builder {
            this.message = message
            return this
        }

        fun setInputHint(inputHint: String): Builder {
            this.inputHint = inputHint
            return this
        }

        fun setPositiveButtonText(positiveButtonText: String): Builder {
            this.positiveButtonText = positiveButtonText
            return this
        }

        fun setNegativeButtonText(negativeButtonText: String): Builder {
            this.negativeButtonText = negativeButtonText
            return this
        }

        fun setEnableUserInput(enableUserInput: Boolean): Builder {
            this.enableUserInput = enableUserInput
            return this
        }

        fun setUserInputType(userInputType: Int): Builder {
            this.userInputType = userInputType
            return this
        }

        fun setCancelAble(cancelAble: Boolean): Builder {
            this.cancelAble = cancelAble
            return this
        }

        fun setIconId(iconId: Int): Builder {
            this.iconId = iconId
            return this
        }

        fun setListener(listener: UpdateDialogCallback): Builder {
            this.listener = listener
            return this
        }

        /**
         * Takes only a non-null string, so a preset cannot be reset to null through the builder.
         */
        fun setPresetInput(presetInput: String): Builder {
            this.presetInput = presetInput
            return this
        }

        fun isConfirmationDialog(isConfirmationDialog: Boolean): Builder {
            this.isConfirmationDialog = isConfirmationDialog
            return this
        }

        fun setIsEditable(isEditable: Boolean): Builder {
            this.isEditable = isEditable
            return this
        }

        /**
         * Has an effect only together with a preset value, because clearing an empty field changes
         * nothing.
         */
        fun setIsClearPresetInput(isPresetInputClearFirst: Boolean): Builder {
            this.isPresetInputClearFirst = isPresetInputClearFirst
            return this
        }
    }
}
