/*
 * Shows a dialog with a title, a message, an icon, an optional text field and one or two buttons.
 * When the positive button is pressed, it hands the field's trimmed text to a callback. Instances
 * come from the nested Builder, which collects every setting and passes them to the private
 * constructor. When the framework recreates the fragment it uses the public no-argument
 * constructor, and onCreate then restores the settings that onSaveInstanceState wrote.
 * onCreateView and onViewCreated apply those settings to the inflated layout. The listener is
 * never saved, so a recreated dialog only dismisses on the positive button.
 */
package no.evverio.teq.customViews

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.dialog_confirm_old.*
import no.evverio.teq.R
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException

@SuppressLint("ValidFragment")
class Old_ConfirmDialog private constructor(
    internal var title: String, internal var message: String, internal var inputHint: String,
    internal var positiveButtonText: String, internal var negativeButtonText: String,
    internal var enableUserInput: Boolean, internal var userInputType: Int,
    internal var cancelAble: Boolean, internal var iconId: Int,
    internal var listener: Old_ConfirmDialogCallBacks?, internal var presetString: String?,
    internal var isConfirmationDialog: Boolean, internal var isEditable: Boolean,
    internal var isPresetInputClearFirst: Boolean
) : DialogFragment() {

    /**
     * Becomes true after the first tap clears the preset text. It is not saved in the bundle, so
     * after recreation the next tap clears the field again.
     */
    var isCleanedFirstTime: Boolean = false

    /**
     * These defaults match the Builder's defaults: text input, cancelable, the bus logo icon,
     * editable, and no listener or preset text.
     */
    constructor() : this(
        "", "", "", "", "", false, InputType.TYPE_CLASS_TEXT, true, R.drawable.oslo_bus_logo,
        null, null, false, true, false
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bundle is null on first creation, so constructor values stand. When a string key is
        // missing, getString returns null and the current value is kept.
        savedInstanceState?.let {
            title = it.getString("title") ?: title
            message = it.getString("message") ?: message
            inputHint = it.getString("inputHint") ?: inputHint
            positiveButtonText = it.getString("positiveButtonText") ?: positiveButtonText
            negativeButtonText = it.getString("negativeButtonText") ?: negativeButtonText
            enableUserInput = it.getBoolean("enableUserInput", enableUserInput)
            userInputType = it.getInt("userInputType", userInputType)
            cancelAble = it.getBoolean("cancelAble", cancelAble)
            iconId = it.getInt("iconId", iconId)
            presetString = it.getString("presetString") ?: presetString
            isConfirmationDialog = it.getBoolean("isConfirmationDialog", isConfirmationDialog)
            isEditable = it.getBoolean("isEditable", isEditable)
            isPresetInputClearFirst = it.getBoolean("isPresetInputClearFirst", isPresetInputClearFirst)
        }
    }

    /**
     * Every key here must match the one read back in onCreate. The listener is not stored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("title", title)
        outState.putString("message", message)
        outState.putString("inputHint", inputHint)
        outState.putString("positiveButtonText", positiveButtonText)
        outState.putString("negativeButtonText", negativeButtonText)
        outState.putBoolean("enableUserInput", enableUserInput)
        outState.putInt("userInputType", userInputType)
        outState.putBoolean("cancelAble", cancelAble)
        outState.putInt("iconId", iconId)
        outState.putString("presetString", presetString)
        outState.putBoolean("isConfirmationDialog", isConfirmationDialog)
        outState.putBoolean("isEditable", isEditable)
        outState.putBoolean("isPresetInputClearFirst", isPresetInputClearFirst)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Replaces the window's default background with a transparent one, so only the layout's
        // own background is drawn.
        dialog?.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val view = inflater.inflate(R.layout.dialog_confirm_old, container, false)
        // When cancelAble is false, neither the back button nor a tap outside the dialog closes
        // it.
        this.isCancelable = cancelAble
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tv_welcome_doalog_title.text = title
        tv_bus_name.text = message

        // The preset text is written even when the field stays invisible, and the positive button
        // still returns it. The cursor goes to the end, so a preset of "Oslo" puts it at index 4.
        if (presetString != null) {
            confirm_dialog_input.text = SpannableStringBuilder(presetString)
            confirm_dialog_input.setSelection(presetString!!.length)
        }
        // INVISIBLE rather than GONE keeps the field's space in the layout.
        if (enableUserInput) {
            confirm_dialog_input.visibility = View.VISIBLE
            confirm_dialog_input.inputType = userInputType
            confirm_dialog_input.hint = inputHint
        } else
            confirm_dialog_input.visibility = View.INVISIBLE

        // An empty string leaves the label defined in the layout.
        if (positiveButtonText.isNotEmpty()) {
            confirm_dialog_button_positive.text = positiveButtonText
        }

        // The listener gets the trimmed text, so "  42 " arrives as "42". If the callback throws,
        // dismiss() is not reached.
        confirm_dialog_button_positive.onClick {
            if (listener != null)
                listener!!.onPositiveButtonClicked(confirm_dialog_input.text.toString().trim())
            dismiss()
        }

        if (negativeButtonText.isNotEmpty())
            confirm_dialog_button_negative.text = negativeButtonText

        // A confirmation dialog removes the negative button and the divider with GONE, leaving the
        // positive button alone.
        if (isConfirmationDialog) {
            confirm_dialog_button_negative.visibility = View.GONE
            dividerView.visibility = View.GONE
        }

        // The field can no longer take focus, so no keyboard opens, but its text is still shown
        // and still returned on the positive click.
        if (!isEditable) {
            confirm_dialog_input.isFocusable = false
            confirm_dialog_input.isFocusableInTouchMode = false
            confirm_dialog_input.isClickable = false
        }

        // The preset input is wiped on the first tap only
        if (isPresetInputClearFirst) {
            // The flag lives on the fragment, so text typed after the first clear survives later
            // taps.
            confirm_dialog_input.onClick {
                if (!isCleanedFirstTime) {
                    confirm_dialog_input.text.clear()
                    isCleanedFirstTime = true
                }
            }
        }

        // Closing this way never calls the listener.
        confirm_dialog_button_negative.onClick {
            dismiss()
        }
        // The icon is resolved from its resource id each time the view is created, which needs the
        // fragment to be attached to a context.
        confirm_dialog_icon.setImageDrawable(ContextCompat.getDrawable(context!!, iconId))
    }

    /**
     * Only the positive button reports back. A JSONException thrown here propagates out of the
     * click handler.
     */
    interface Old_ConfirmDialogCallBacks {
        @Throws(JSONException::class)
        fun onPositiveButtonClicked(userInput: String)
    }

    /**
     * Each setter returns this Builder, so calls can be chained. Any field left unset keeps the
     * default shown below.
     */
    class Builder {
        private var isEditable = true
        private var title: String = ""
        private var message: String = ""
        private var inputHint = ""
        private var positiveButtonText = ""
        private var negativeButtonText = ""
        private var enableUserInput = false
        private var userInputType = InputType.TYPE_CLASS_TEXT
        private var cancelAble = true
        private var iconId = R.drawable.oslo_bus_logo
        private var listener: Old_ConfirmDialogCallBacks? = null
        private var presetInput: String? = null
        private var isConfirmationDialog = false
        private var isPresetInputClearFirst = false

        init {
            this.isEditable = true
            this.isPresetInputClearFirst = false
        }

        /**
         * Arguments are positional, so their order must match the private constructor's parameter
         * list exactly.
         */
        fun build(): Old_ConfirmDialog {
            return Old_ConfirmDialog(
                title, message, inputHint, positiveButtonText, negativeButtonText,
                enableUserInput, userInputType, cancelAble, iconId, listener, presetInput,
                isConfirmationDialog, isEditable, isPresetInputClearFirst
            )
        }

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

        /**
         * This listener lives only in the built instance and is lost if the fragment is recreated.
         */
        fun setListener(listener: Old_ConfirmDialogCallBacks): Builder {
            this.listener = listener
            return this
        }

        /**
         * Without this call the preset stays null and the field starts empty.
         */
        fun setPresetInput(presetInput: String): Builder {
            this.presetInput = presetInput
            return this
        }

        /**
         * Setting true leaves only the positive button visible.
         */
        fun isConfirmationDialog(isConfirmationDialog: Boolean): Builder {
            this.isConfirmationDialog = isConfirmationDialog
            return this
        }

        fun setIsEditable(isEditable: Boolean): Builder {
            this.isEditable = isEditable
            return this
        }

        /**
         * When true, the first tap on the field erases the preset text.
         */
        fun setIsClearPresetInput(isPresetInputClearFirst: Boolean): Builder {
            this.isPresetInputClearFirst = isPresetInputClearFirst
            return this
        }
    }
}
