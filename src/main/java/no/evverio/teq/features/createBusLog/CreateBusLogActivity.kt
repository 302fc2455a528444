/*
 * Shows and edits one bus log as a checklist in two parts, a withdrawal section and a returning
 * section, which expand and collapse so that at most one is open at a time. onCreate either asks
 * the presenter for an existing log by id or builds a new BusLogModel for the current driver and
 * vehicle. setViews then copies the model into the checkboxes and comment icons. Every checkbox
 * and comment dialog writes straight back into the shared busLog field, and the save and send
 * buttons pass that same object to the presenter. Once a log has isSend set, the form is locked
 * and comments open read-only.
 */
package no.evverio.teq.features.createBusLog

import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.view.View

import com.transitionseverywhere.TransitionManager

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_create_bus_log.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.getUserSession

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements CreateBusLogMvpView, so the presenter reports results through updateBusLogOfView,
 * showSuccessDialog and saveAndCloseView.
 */
class CreateBusLogActivity : BaseActivity(), CreateBusLogMvpView {
    companion object {
        /**
         * Key of the Int extra that onCreate reads to decide whether to load an existing log or
         * start a new one.
         */
        var BUS_LOG_ID = "busLogId"
    }
    /**
     * Whether the withdrawal questions are expanded. It starts false, so both sections begin
     * collapsed. The two toggle handlers keep it and isReturningDetailsShowed from both being
     * true.
     */
    var isWithdrawalDetailsShowed = false
    /**
     * Also read by setViews: the sub-question for a "yes" whole-day answer is only made visible
     * when the returning section is already expanded.
     */
    var isReturningDetailsShowed = false
    /**
     * The single model that every click handler and comment dialog changes in place. It is
     * replaced as a whole only by updateBusLogOfView and saveAndCloseView, or created in onCreate
     * when no id is passed.
     */
    lateinit var busLog: BusLogModel

    /**
     * Injected by activityComponent in onCreate. It must be set before attachView or any presenter
     * call.
     */
    @Inject
    lateinit var presenter: CreateBusLogPresenter<CreateBusLogMvpView>

    /**
     * Order matters here: the layout must be set before any synthetic view is touched, injection
     * must come before presenter is used, and attachView must come before showBusLog so that the
     * presenter has a view to report back to.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_bus_log)
        setSupportActionBar(toolbar)
        // An empty title keeps the activity label out of the toolbar. Only the up arrow is shown.
        title = ""
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_left)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        activityComponent.inject(this@CreateBusLogActivity)
        presenter.attachView(this)
        // Only a missing extras Bundle leads to the new-log branch. If extras exist but lack
        // BUS_LOG_ID, Bundle.getInt returns 0 and that 0 is passed to showBusLog.
        try {
            val id = intent.extras!!.getInt(BUS_LOG_ID)
            // On this path busLog is not assigned here. It is filled when the view callbacks
            // receive a model, and only then does setViews run.
            presenter.showBusLog(id)
        } catch (nullPointer: NullPointerException) {
            // No bus log id was passed: start a new log for the current driver and vehicle
            busLog = BusLogModel()
            // A new log is tied to the signed-in employee and to myVehiclePrimaryKey. The save and
            // send buttons later refuse to act unless vehicleId is above 0.
            busLog.driverId = getUserSession().employeeId
            busLog.vehicleId = myVehiclePrimaryKey
            setViews()
        }
        // Runs on both paths. The handlers read the busLog property when they are clicked, not
        // when they are registered, so they always act on whichever model is current.
        setClickListenerForAll()
    }

    /**
     * Takes a model from the presenter, replaces the current one, and then redraws the form from
     * it. Because handlers read the field at click time, setting the listeners again is not needed
     * for them to see the new object.
     */
    override fun updateBusLogOfView(busLog: BusLogModel) {
        this.busLog = busLog
        setClickListenerForAll()
        // setViews only turns boxes on and never clears them, so a box checked for the old model
        // stays checked unless its handler clears it.
        setViews()
    }

    /**
     * Confirms a save or send. The busLog passed in, not the field, decides what happens after Ok
     * is pressed.
     */
    override fun showSuccessDialog(busLog: BusLogModel) {
        Old_ConfirmDialog.Builder()
                .setCancelAble(true)
                .setEnableUserInput(false)
                .setIconId(R.drawable.ic_verified)
                .setInputHint("Enter text here")
                .setPositiveButtonText("Ok")
                .setTitle("Success Status!")
                .setMessage("Your data saved successfully")
                .isConfirmationDialog(true)
                .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                    // A sent log closes the screen, because it can no longer be edited. A log that
                    // was only saved is put back into the form so editing can go on with the
                    // returned values.
                    override fun onPositiveButtonClicked(userInput: String) {
                        if (busLog.isSend)
                            saveAndCloseView(busLog)
                        else
                            updateBusLogOfView(busLog)
                    }
                }).build().show(supportFragmentManager, "Success Status!")
    }

    /**
     * Copies the model into the form. Each status string is lowercased and compared with fixed
     * words. Because the click handlers store the checkbox label text, a label such as "Very Good"
     * is stored as is and later matches "very good". An empty status matches nothing and leaves
     * the boxes as they are.
     */
    private fun setViews() {
        // The three cleaning options are separate ifs. Since one status string can equal only one
        // of them, at most one box is checked.
        if (busLog.cleaningStatus.toLowerCase() == "bad") {
            bad_checkBox_first_question.isChecked = true
        }
        if (busLog.cleaningStatus.toLowerCase() == "ok") {
            ok_checkBox_first_question.isChecked = true
        }
        if (busLog.cleaningStatus.toLowerCase() == "very good") {
            very_good_checkBox_first_question.isChecked = true
        }
        if (busLog.damageStatusWithdrawal.toLowerCase() == "yes") {
            yes_checkBox_second_question.isChecked = true
        }
        if (busLog.damageStatusWithdrawal.toLowerCase() == "no") {
            no_checkBox_second_question.isChecked = true
        }
        // The sub-question with the four routine checkboxes depends on this answer. It is only
        // shown for "yes", and only when the returning section is open, so loading a log never
        // expands a collapsed section.
        if (busLog.busWholeDayStatus.toLowerCase() == "yes") {
            yes_checkBox_first_question_returning_bus.isChecked = true
            if (isReturningDetailsShowed) {
                bus_returning_first_sub_question.visibility = View.VISIBLE
            }
        }
        // A "no" answer always hides the sub-question, whether or not the section is open.
        if (busLog.busWholeDayStatus.toLowerCase() == "no") {
            no_checkBox_first_question_returning_bus.isChecked = true
            bus_returning_first_sub_question.visibility = View.GONE
        }
        // The four sub-question booleans are restored independently, so any combination of them
        // can be checked.
        if (busLog.dailyRoutines) {
            first_checkbox_of_first_sub_question_returning_bus.isChecked = true
        }
        if (busLog.takenOutTrash) {
            second_checkbox_of_first_sub_question_returning_bus.isChecked = true
        }
        if (busLog.cleaningWindow) {
            third_checkbox_of_first_sub_question_returning_bus.isChecked = true
        }
        if (busLog.other) {
            fourth_checkbox_of_first_sub_question_returning_bus.isChecked = true
        }
        if (busLog.straightenStatus.toLowerCase() == "yes") {
            yes_checkBox_second_question_returning_bus.isChecked = true
        }
        if (busLog.straightenStatus.toLowerCase() == "no") {
            no_checkBox_second_question_returning_bus.isChecked = true
        }
        if (busLog.windowCrackStatus.toLowerCase() == "yes") {
            yes_checkBox_third_question_returning_bus.isChecked = true
        }
        if (busLog.windowCrackStatus.toLowerCase() == "no") {
            no_checkBox_third_question_returning_bus.isChecked = true
        }
        if (busLog.damageStatusReturn.toLowerCase() == "yes") {
            yes_checkBox_fourth_question_returning_bus.isChecked = true
        }
        if (busLog.damageStatusReturn.toLowerCase() == "no") {
            no_checkBox_fourth_question_returning_bus.isChecked = true
        }
        if (busLog.extraCleaningStatus.toLowerCase() == "yes") {
            yes_checkBox_fifth_question_returning_bus.isChecked = true
        }
        if (busLog.extraCleaningStatus.toLowerCase() == "no") {
            no_checkBox_fifth_question_returning_bus.isChecked = true
        }
        // A green edit icon marks a question that already has a comment. An empty comment leaves
        // the icon that the layout defines.
        if (busLog.cleaningComments.isNotEmpty()) {
            iv_edit_first_question.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.damageCommentsWithdrawal.isNotEmpty()) {
            iv_edit_second_question.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.busWholeDayComments.isNotEmpty()) {
            iv_edit_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.dailyRoutineComments.isNotEmpty()) {
            iv_edit_first_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.takenOutTrashComments.isNotEmpty()) {
            iv_edit_second_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.cleaningWindowComments.isNotEmpty()) {
            iv_edit_third_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.otherComments.isNotEmpty()) {
            iv_edit_fourth_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.straightenComments.isNotEmpty()) {
            iv_edit_second_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.windowCrackComments.isNotEmpty()) {
            iv_edit_third_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.damageCommentsReturn.isNotEmpty()) {
            iv_edit_fourth_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        if (busLog.extraCleaningComments.isNotEmpty()) {
            iv_edit_fifth_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
        }
        // A sent log becomes read-only. Checkboxes and buttons stop taking taps, and the three
        // buttons are given disabled colours. The edit icons stay clickable, but openDialog
        // receives !isSend and so shows comments without letting them be edited.
        if (busLog.isSend) {
            disableAllButtons()
            btn_save_withdrawal_bus.setBackgroundResource(R.color.text_blue_disabled)
            btn_save_returning_bus.setBackgroundResource(R.color.text_blue_disabled)
            btn_send_returning_bus.setBackgroundResource(R.color.green_disabled)
        }
    }

    /**
     * Sets isClickable to false on every answer checkbox and on the save and send buttons. The
     * section toggle arrows and edit icons are left active, so a sent log can still be expanded
     * and its comments read.
     */
    private fun disableAllButtons() {
        very_good_checkBox_first_question.isClickable = false
        ok_checkBox_first_question.isClickable = false
        bad_checkBox_first_question.isClickable = false
        yes_checkBox_second_question.isClickable = false
        no_checkBox_second_question.isClickable = false
        yes_checkBox_first_question_returning_bus.isClickable = false
        no_checkBox_first_question_returning_bus.isClickable = false
        first_checkbox_of_first_sub_question_returning_bus.isClickable = false
        second_checkbox_of_first_sub_question_returning_bus.isClickable = false
        third_checkbox_of_first_sub_question_returning_bus.isClickable = false
        fourth_checkbox_of_first_sub_question_returning_bus.isClickable = false
        yes_checkBox_second_question_returning_bus.isClickable = false
        no_checkBox_second_question_returning_bus.isClickable = false
        yes_checkBox_third_question_returning_bus.isClickable = false
        no_checkBox_third_question_returning_bus.isClickable = false
        yes_checkBox_fourth_question_returning_bus.isClickable = false
        no_checkBox_fourth_question_returning_bus.isClickable = false
        yes_checkBox_fifth_question_returning_bus.isClickable = false
        no_checkBox_fifth_question_returning_bus.isClickable = false
        btn_save_withdrawal_bus.isClickable = false
        btn_save_returning_bus.isClickable = false
        btn_send_returning_bus.isClickable = false
    }

    /**
     * Keeps the final model and then closes the activity without saving anything itself.
     */
    override fun saveAndCloseView(busLog: BusLogModel) {
        this.busLog = busLog
        finish()
    }

    /**
     * Registers every handler on the form. Each answer handler writes the new choice into busLog
     * at once, so saving later sends exactly what is on screen.
     */
    private fun setClickListenerForAll() {
        // Toggles the withdrawal section. Opening it also collapses the returning section if that
        // is open, which keeps the two flags from being true together.
        iv_withdrawal_bus_log_details.onClick {
            if (isWithdrawalDetailsShowed) {
                hideDetails(bus_withdrawal_first_question)
                hideDetails(bus_withdrawal_second_question)
                hideDetails(btn_save_withdrawal_bus)
                iv_withdrawal_bus_log_details.setImageResource(R.drawable.ic_arrow_down)
                isWithdrawalDetailsShowed = false
            } else {
                showDetails(bus_withdrawal_first_question)
                showDetails(bus_withdrawal_second_question)
                showDetails(btn_save_withdrawal_bus)
                isWithdrawalDetailsShowed = true
                iv_withdrawal_bus_log_details.setImageResource(R.drawable.ic_arrow_up)
                // Collapses every returning view, including the sub-question and the save and send
                // row, and resets that section's arrow and flag.
                if (isReturningDetailsShowed) {
                    hideDetails(bus_returning_first_question)
                    hideDetails(bus_returning_first_sub_question)
                    hideDetails(bus_returning_second_question)
                    hideDetails(bus_returning_third_question)
                    hideDetails(bus_returning_fourth_question)
                    hideDetails(bus_returning_fifth_question)
                    hideDetails(returningSaveSendButton)
                    isReturningDetailsShowed = false
                    iv_returning_bus_log_details.setImageResource(R.drawable.ic_arrow_down)
                }
            }
        }
        // Toggles the returning section and mirrors the withdrawal handler: opening one closes the
        // other.
        iv_returning_bus_log_details.onClick {
            if (isReturningDetailsShowed) {
                hideDetails(bus_returning_first_question)
                hideDetails(bus_returning_first_sub_question)
                hideDetails(bus_returning_second_question)
                hideDetails(bus_returning_third_question)
                hideDetails(bus_returning_fourth_question)
                hideDetails(bus_returning_fifth_question)
                hideDetails(returningSaveSendButton)
                isReturningDetailsShowed = false
                iv_returning_bus_log_details.setImageResource(R.drawable.ic_arrow_down)
            } else {
                // The sub-question is left out of this list and is decided below by the current
                // "yes" box, so it appears only when that answer is "yes".
                showDetails(bus_returning_first_question)
                showDetails(bus_returning_second_question)
                showDetails(bus_returning_third_question)
                showDetails(bus_returning_fourth_question)
                showDetails(bus_returning_fifth_question)
                showDetails(returningSaveSendButton)
                isReturningDetailsShowed = true
                iv_returning_bus_log_details.setImageResource(R.drawable.ic_arrow_up)
                if (isWithdrawalDetailsShowed) {
                    hideDetails(bus_withdrawal_first_question)
                    hideDetails(bus_withdrawal_second_question)
                    hideDetails(btn_save_withdrawal_bus)
                    iv_withdrawal_bus_log_details.setImageResource(R.drawable.ic_arrow_down)
                    isWithdrawalDetailsShowed = false
                }
                if (yes_checkBox_first_question_returning_bus.isChecked) {
                    showDetails(bus_returning_first_sub_question)
                } else {
                    hideDetails(bus_returning_first_sub_question)
                }
            }
        }
        // The three cleaning boxes act like a radio group that can be cleared. A CheckBox flips
        // its own state before the click listener runs, so isChecked already holds the new value.
        // For example, tapping an already checked "Ok" unchecks it and sets cleaningStatus to "".
        bad_checkBox_first_question.onClick {
            ok_checkBox_first_question.isChecked = false
            very_good_checkBox_first_question.isChecked = false
            if (bad_checkBox_first_question.isChecked) {
                // The stored value is the label text, which is what setViews later compares in
                // lower case.
                busLog.cleaningStatus = bad_checkBox_first_question.text.toString()
            } else {
                busLog.cleaningStatus = ""
            }
        }
        ok_checkBox_first_question.onClick {
            bad_checkBox_first_question.isChecked = false
            very_good_checkBox_first_question.isChecked = false
            if (ok_checkBox_first_question.isChecked) {
                busLog.cleaningStatus = ok_checkBox_first_question.text.toString()
            } else {
                busLog.cleaningStatus = ""
            }
        }
        very_good_checkBox_first_question.onClick {
            bad_checkBox_first_question.isChecked = false
            ok_checkBox_first_question.isChecked = false
            if (very_good_checkBox_first_question.isChecked) {
                busLog.cleaningStatus = very_good_checkBox_first_question.text.toString()
            } else {
                busLog.cleaningStatus = ""
            }
        }
        // The withdrawal damage yes and no boxes clear each other and store the chosen label, or
        // "" when both end up unchecked.
        yes_checkBox_second_question.onClick {
            no_checkBox_second_question.isChecked = false
            if (yes_checkBox_second_question.isChecked) {
                busLog.damageStatusWithdrawal = yes_checkBox_second_question.text.toString()
            } else {
                busLog.damageStatusWithdrawal = ""
            }
        }
        no_checkBox_second_question.onClick {
            yes_checkBox_second_question.isChecked = false
            if (no_checkBox_second_question.isChecked) {
                busLog.damageStatusWithdrawal = no_checkBox_second_question.text.toString()
            } else {
                busLog.damageStatusWithdrawal = ""
            }
        }
        // Checking "yes" shows the routine sub-question. Unchecking it hides the sub-question,
        // clears its four boxes and copies their now-false states into the model, so hidden
        // answers cannot stay set in the log.
        yes_checkBox_first_question_returning_bus.onClick {
            if (yes_checkBox_first_question_returning_bus.isChecked) {
                showDetails(bus_returning_first_sub_question)
                busLog.busWholeDayStatus = yes_checkBox_first_question_returning_bus.text.toString()
            } else {
                hideDetails(bus_returning_first_sub_question)
                first_checkbox_of_first_sub_question_returning_bus.isChecked = false
                second_checkbox_of_first_sub_question_returning_bus.isChecked = false
                third_checkbox_of_first_sub_question_returning_bus.isChecked = false
                fourth_checkbox_of_first_sub_question_returning_bus.isChecked = false
                busLog.dailyRoutines = first_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.takenOutTrash = second_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.cleaningWindow = third_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.other = fourth_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.busWholeDayStatus = ""
            }
            // Cleared after either branch, so "no" is never left checked beside "yes".
            no_checkBox_first_question_returning_bus.isChecked = false
        }
        // Any tap on "no" hides the sub-question and clears the "yes" box and the four routine
        // boxes on screen. The model's routine flags are only written when "no" ends up checked.
        // Unchecking "no" only empties busWholeDayStatus.
        no_checkBox_first_question_returning_bus.onClick {
            hideDetails(bus_returning_first_sub_question)
            yes_checkBox_first_question_returning_bus.isChecked = false
            first_checkbox_of_first_sub_question_returning_bus.isChecked = false
            second_checkbox_of_first_sub_question_returning_bus.isChecked = false
            third_checkbox_of_first_sub_question_returning_bus.isChecked = false
            fourth_checkbox_of_first_sub_question_returning_bus.isChecked = false
            if (no_checkBox_first_question_returning_bus.isChecked) {
                busLog.busWholeDayStatus = no_checkBox_first_question_returning_bus.text.toString()
                busLog.dailyRoutines = first_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.takenOutTrash = second_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.cleaningWindow = third_checkbox_of_first_sub_question_returning_bus.isChecked
                busLog.other = fourth_checkbox_of_first_sub_question_returning_bus.isChecked
            } else {
                busLog.busWholeDayStatus = ""
            }
        }
        // The four routine boxes copy their checked state directly into the matching model flags,
        // with no exclusivity among them.
        first_checkbox_of_first_sub_question_returning_bus.onClick {
            busLog.dailyRoutines = first_checkbox_of_first_sub_question_returning_bus.isChecked
        }
        second_checkbox_of_first_sub_question_returning_bus.onClick {
            busLog.takenOutTrash = second_checkbox_of_first_sub_question_returning_bus.isChecked
        }
        third_checkbox_of_first_sub_question_returning_bus.onClick {
            busLog.cleaningWindow = third_checkbox_of_first_sub_question_returning_bus.isChecked
        }
        fourth_checkbox_of_first_sub_question_returning_bus.onClick {
            busLog.other = fourth_checkbox_of_first_sub_question_returning_bus.isChecked
        }
        // The remaining returning questions follow the same pattern: the yes and no boxes clear
        // each other, the checked box's label is stored, and "" is stored when neither is checked.
        yes_checkBox_second_question_returning_bus.onClick {
            no_checkBox_second_question_returning_bus.isChecked = false
            if (yes_checkBox_second_question_returning_bus.isChecked) {
                busLog.straightenStatus = yes_checkBox_second_question_returning_bus.text.toString()
            } else {
                busLog.straightenStatus = ""
            }
        }
        no_checkBox_second_question_returning_bus.onClick {
            yes_checkBox_second_question_returning_bus.isChecked = false
            if (no_checkBox_second_question_returning_bus.isChecked) {
                busLog.straightenStatus = no_checkBox_second_question_returning_bus.text.toString()
            } else {
                busLog.straightenStatus = ""
            }
        }
        yes_checkBox_third_question_returning_bus.onClick {
            no_checkBox_third_question_returning_bus.isChecked = false
            if (yes_checkBox_third_question_returning_bus.isChecked) {
                busLog.windowCrackStatus = yes_checkBox_third_question_returning_bus.text.toString()
            } else {
                busLog.windowCrackStatus = ""
            }
        }
        no_checkBox_third_question_returning_bus.onClick {
            yes_checkBox_third_question_returning_bus.isChecked = false
            if (no_checkBox_third_question_returning_bus.isChecked) {
                busLog.windowCrackStatus = no_checkBox_third_question_returning_bus.text.toString()
            } else {
                busLog.windowCrackStatus = ""
            }
        }
        yes_checkBox_fourth_question_returning_bus.onClick {
            no_checkBox_fourth_question_returning_bus.isChecked = false
            if (yes_checkBox_fourth_question_returning_bus.isChecked) {
                busLog.damageStatusReturn = yes_checkBox_fourth_question_returning_bus.text.toString()
            } else {
                busLog.damageStatusReturn = ""
            }
        }
        no_checkBox_fourth_question_returning_bus.onClick {
            yes_checkBox_fourth_question_returning_bus.isChecked = false
            if (no_checkBox_fourth_question_returning_bus.isChecked) {
                busLog.damageStatusReturn = no_checkBox_fourth_question_returning_bus.text.toString()
            } else {
                busLog.damageStatusReturn = ""
            }
        }
        yes_checkBox_fifth_question_returning_bus.onClick {
            no_checkBox_fifth_question_returning_bus.isChecked = false
            if (yes_checkBox_fifth_question_returning_bus.isChecked) {
                busLog.extraCleaningStatus = yes_checkBox_fifth_question_returning_bus.text.toString()
            } else {
                busLog.extraCleaningStatus = ""
            }
        }
        no_checkBox_fifth_question_returning_bus.onClick {
            yes_checkBox_fifth_question_returning_bus.isChecked = false
            if (no_checkBox_fifth_question_returning_bus.isChecked) {
                busLog.extraCleaningStatus = no_checkBox_fifth_question_returning_bus.text.toString()
            } else {
                busLog.extraCleaningStatus = ""
            }
        }
        // Every edit icon opens the comment dialog with the current text, and it can be edited
        // only while the log is unsent. Saving stores the returned text and sets the icon green
        // when it is non-empty, or back to the plain icon when it is empty. Cancel leaves the
        // comment unchanged.
        iv_edit_first_question.onClick {
            openDialog(busLog.cleaningComments, !busLog.isSend) {
                busLog.cleaningComments = it
                if (busLog.cleaningComments.isNotEmpty()) {
                    iv_edit_first_question.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_first_question.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_second_question.onClick {
            openDialog(busLog.damageCommentsWithdrawal, !busLog.isSend) {
                busLog.damageCommentsWithdrawal = it
                if (busLog.damageCommentsWithdrawal.isNotEmpty()) {
                    iv_edit_second_question.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_second_question.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_first_question_returning_bus.onClick {
            openDialog(busLog.busWholeDayComments, !busLog.isSend) {
                busLog.busWholeDayComments = it
                if (busLog.busWholeDayComments.isNotEmpty()) {
                    iv_edit_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_first_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_first_sub_question_first_question_returning_bus.onClick {
            openDialog(busLog.dailyRoutineComments, !busLog.isSend) {
                busLog.dailyRoutineComments = it
                if (busLog.dailyRoutineComments.isNotEmpty()) {
                    iv_edit_first_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_first_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_second_sub_question_first_question_returning_bus.onClick {
            openDialog(busLog.takenOutTrashComments, !busLog.isSend) {
                busLog.takenOutTrashComments = it
                if (busLog.takenOutTrashComments.isNotEmpty()) {
                    iv_edit_second_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_second_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_third_sub_question_first_question_returning_bus.onClick {
            openDialog(busLog.cleaningWindowComments, !busLog.isSend) {
                busLog.cleaningWindowComments = it
                if (busLog.cleaningWindowComments.isNotEmpty()) {
                    iv_edit_third_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_third_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_fourth_sub_question_first_question_returning_bus.onClick {
            openDialog(busLog.otherComments, !busLog.isSend) {
                busLog.otherComments = it
                if (busLog.otherComments.isNotEmpty()) {
                    iv_edit_fourth_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_fourth_sub_question_first_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_second_question_returning_bus.onClick {
            openDialog(busLog.straightenComments, !busLog.isSend) {
                busLog.straightenComments = it
                if (busLog.straightenComments.isNotEmpty()) {
                    iv_edit_second_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_second_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_third_question_returning_bus.onClick {
            openDialog(busLog.windowCrackComments, !busLog.isSend) {
                busLog.windowCrackComments = it
                if (busLog.windowCrackComments.isNotEmpty()) {
                    iv_edit_third_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_third_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_fourth_question_returning_bus.onClick {
            openDialog(busLog.damageCommentsReturn, !busLog.isSend) {
                busLog.damageCommentsReturn = it
                if (busLog.damageCommentsReturn.isNotEmpty()) {
                    iv_edit_fourth_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_fourth_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        iv_edit_fifth_question_returning_bus.onClick {
            openDialog(busLog.extraCleaningComments, !busLog.isSend) {
                busLog.extraCleaningComments = it
                if (busLog.extraCleaningComments.isNotEmpty()) {
                    iv_edit_fifth_question_returning_bus.setImageResource(R.drawable.ic_edit_green)
                } else {
                    iv_edit_fifth_question_returning_bus.setImageResource(R.drawable.ic_edit)
                }
            }
        }
        // Saving needs a vehicleId above 0. Otherwise a warning dialog with only a title is shown
        // and nothing reaches the presenter.
        btn_save_withdrawal_bus.onClick {
            if (busLog.vehicleId > 0) {
                presenter.saveBusLog(busLog)
            } else {
                Old_ConfirmDialog.Builder()
                        .setCancelAble(true)
                        .setPositiveButtonText("Ok")
                        .setTitle("Warning!")
                        .isConfirmationDialog(true)
                        .build().show(supportFragmentManager, "Comments!")
            }
        }
        // Does the same save as the withdrawal button. Both pass the whole busLog, so either
        // section's button saves every answer.
        btn_save_returning_bus.onClick {
            if (busLog.vehicleId > 0) {
                presenter.saveBusLog(busLog)
            } else {
                Old_ConfirmDialog.Builder()
                        .setCancelAble(true)
                        .setPositiveButtonText("Ok")
                        .setTitle("Warning!")
                        .isConfirmationDialog(true)
                        .build().show(supportFragmentManager, "Comments!")
            }
        }
        // isSend is set on the shared model before the call, so the presenter receives the log
        // already flagged as sent. The same flag makes showSuccessDialog close the screen and
        // makes setViews lock the form.
        btn_send_returning_bus.onClick {
            if (busLog.vehicleId > 0) {
                busLog.isSend = true
                presenter.sendBusLog(busLog)
            } else {
                Old_ConfirmDialog.Builder()
                        .setCancelAble(true)
                        .setPositiveButtonText("Ok")
                        .setTitle("Warning!")
                        .isConfirmationDialog(true)
                        .build().show(supportFragmentManager, "Comments!")
            }
        }
    }

    /**
     * beginDelayedTransition must run before the visibility change so that the change inside
     * transition_container is animated. VISIBLE puts the view back into the layout.
     */
    private fun showDetails(v: View) {
        TransitionManager.beginDelayedTransition(transition_container)
        v.visibility = View.VISIBLE
    }

    /**
     * GONE, unlike INVISIBLE, removes the view from the layout, so the section below moves up into
     * its space.
     */
    private fun hideDetails(v: View) {
        TransitionManager.beginDelayedTransition(transition_container)
        v.visibility = View.GONE
    }

    /**
     * Shows the comment dialog with comments already filled in. f is called with the dialog's text
     * only when the positive button is pressed. When isEditable is false the dialog is built as a
     * confirmation with editing turned off, but pressing Ok still passes the shown text to f.
     */
    fun openDialog(comments: String, isEditable: Boolean, f: (String) -> Unit) {
        val builder = Old_ConfirmDialog.Builder()
                .setCancelAble(true)
                .setEnableUserInput(true)
                .setIconId(R.drawable.ic_chat_bg_green)
                .setUserInputType(InputType.TYPE_CLASS_TEXT)
                .setInputHint("Enter text here")
                .setPositiveButtonText("Save")
                .setNegativeButtonText("Cancel")
                .setTitle("Comment!")
                .setPresetInput(comments)
                .isConfirmationDialog(!isEditable)
                .setIsEditable(isEditable)
                .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                    override fun onPositiveButtonClicked(userInput: String) {
                        f(userInput)
                    }
                })
        // For read-only comments the positive button text is set again, to "Ok", after "Save" was
        // set above.
        if (!isEditable)
            builder.setPositiveButtonText("Ok")
        builder
                .build().show(supportFragmentManager, "Comments!")
    }

    /**
     * Only delegates to the default back behaviour, so back closes the screen without saving.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * The toolbar up arrow closes the activity without saving. The method returns true for every
     * item, including those passed on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return true
    }
}
