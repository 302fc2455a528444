/*
 * Screen for creating or editing one absence or availability calendar entry. onCreate reads the
 * title, entry type, edit flag and, when editing, the existing event from the intent extras, wires
 * the buttons, then asks the presenter for categories. The presenter answers through
 * showCategoryList, which fills the spinner and, when editing, prefills the form via setData.
 * Start and end text is produced by a date dialog chained into a time dialog, parsed back on
 * confirm, and sent as a post or update request; getEntryResult closes the screen with RESULT_OK.
 */
package no.evverio.teq.features.calendar.absent_or_availabity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.dialog_attendance.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import me.grantland.widget.AutofitTextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel
import no.evverio.teq.models.CalenderEntryCategory
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToLocalString
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getTimeDifferenceInMinutes
import no.evverio.teq.utils.getUserSession

class AbsentOrAvailabiltyActivity : BaseActivity(), AbsentOrAvailabilityMvpView {

    /**
     * Entry kind taken from the intent, compared with AppHelper.ABSENCE or AppHelper.AVAILABILITY
     * and passed along when posting a new entry.
     */
    var type: String = ""
    @Inject lateinit var presenter: AbsentOrAvailabiltyPresenter<AbsentOrAvailabilityMvpView>
    var isEdit = false
    /**
     * Spinner labels; the selected spinner position is used as an index into mainCatList, so both
     * lists must keep the same order.
     */
    var categorylist = ArrayList<String>()
    var mainCatList: List<CalenderEntryCategory> = ArrayList()
    /**
     * Replaced only in edit mode; otherwise its default id is never sent because only the update
     * request reads it.
     */
    var model: MonthlyCalendarEventModel = MonthlyCalendarEventModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before attachView, since presenter is lateinit and would throw if
        // used first.
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.dialog_attendance)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // The extras and the TYPE string are force-unwrapped, so launching without them throws.
        val title = intent.extras!!.getString(AppHelper.TITLE)
        tv_attendance_title.text = title
        type = intent.extras!!.getString(AppHelper.TYPE)!!
        isEdit = intent.extras!!.getBoolean(AppHelper.IS_EDIT)
        if (isEdit) {
            model = intent.getSerializableExtra(AppHelper.OBJECT_KEY) as MonthlyCalendarEventModel
        }
        setOnclick()

        // Absence starts with the whole-day switch on and its toggle shown; availability hides the
        // toggle, but the switch state is still read on confirm.
        if (type == AppHelper.ABSENCE) {
            switch_button.setChecked(true)
            absenToggleLayout.visibility = View.VISIBLE
        } else if (type == AppHelper.AVAILABILITY) {
            absenToggleLayout.visibility = View.GONE
        }

        // The spinner stays empty until the presenter calls showCategoryList.
        presenter.requestForGetEntryCategoryList(type)
    }

    private fun setOnclick() {
        tvStartTime.setOnClickListener { showDatePicker(tvStartTime) }
        tvEndTime.setOnClickListener { showDatePicker(tvEndTime) }

        confirm_dialog_button_negative.setOnClickListener { finish() }

        confirm_dialog_button_positive.onClick {

            // Appends seconds so the picked text matches the pattern ending in ":ss"; untouched or
            // malformed text is expected to give null here.
            val start = (tvStartTime.text.toString()
                    .trim()
                    + ":00").getDateObject(
                    "dd/MM/yyyy " + TIME_PATTERN_HOUR_MINUTES + ":ss")

            val end = (tvEndTime.text.toString()
                    .trim()
                    + ":00").getDateObject(
                    "dd/MM/yyyy " + TIME_PATTERN_HOUR_MINUTES + ":ss")

            // Rejects a missing time or an end before the start; equal times pass because a
            // difference of 0 is accepted.
            if (!(start != null && end != null && getTimeDifferenceInMinutes(end, start) >= 0)) {
                showToast(getResourceText(R.string.invalid_time))
                return@onClick
            }

            // With nothing selected, or a position past mainCatList, getOrNull gives null and the
            // click ends without any message.
            val category_id: Int = mainCatList.getOrNull(sp_choose_category.getSelectedItemPosition())?.id ?: return@onClick
            // Normal entries are sent as UTC strings; the whole-day branch overrides both with
            // local strings stretched to the start of the first day and the end of the last.
            var startTime: String = convertLocalDateToUtcString(start!!)
            var endTime: String = convertLocalDateToUtcString(end)
            if (switch_button.isChecked) {
                startTime = convertLocalDateToLocalString(AppHelper.atStartOfDay(start))
                endTime = convertLocalDateToLocalString(AppHelper.atEndOfDay(end))
            }

            // Editing sends the existing model id; creating sends the type instead.
            if (isEdit) {
                presenter.requestForUpdateEntry(model.id, startTime, endTime, getUserSession().employeeId, category_id,
                        et_attendance_comment.text.toString(), switch_button.isChecked())
            } else {
                presenter.requestForPostEntry(startTime, endTime, getUserSession().employeeId, category_id,
                        et_attendance_comment.text.toString(), switch_button.isChecked(), type)
            }

        }
    }

    override fun getEntryResult(entry: AbsenceOrAvailabiltyModel) {
        // Hands the launching intent back as the result data before closing.
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun showCategoryList(entryList: List<CalenderEntryCategory>) {
        mainCatList = entryList.toMutableList()
        categorylist.clear()
        // In a non-English locale, absence labels come from a resource array rather than server
        // names, so that array's order must match entryList for the index lookup in the confirm
        // handler to pick the intended category.
        if (Locale.getDefault().language != AppHelper.LANGUAGE_ENGLISH) {
            if (type == AppHelper.ABSENCE) {
                val absenceArray = resources.getStringArray(R.array.absence_ArrayList)
                categorylist.addAll(absenceArray)
            } else {
                // Availability shows these two localized labels in the order the categories
                // arrive.
                if (entryList.get(0).name == "Want to work") {
                    categorylist.add(getString(R.string.want_to_work))
                    categorylist.add(getString(R.string.rest_periods))
                } else {
                    categorylist.add(getString(R.string.rest_periods))
                    categorylist.add(getString(R.string.want_to_work))
                }
            }
        } else {
            if (type == AppHelper.ABSENCE) {
                // In English the server's category names are shown directly, one per entry.
                for (i in 0..entryList.size - 1) {
                    categorylist.add(entryList.get(i).name)
                }
            } else {
                if (entryList.get(0).name == "Want to work") {
                    categorylist.add(getString(R.string.want_to_work))
                    categorylist.add(getString(R.string.rest_periods))
                } else {
                    categorylist.add(getString(R.string.rest_periods))
                    categorylist.add(getString(R.string.want_to_work))
                }
            }
        }

        val adaptor = CustomSpinnerAdapter(this, categorylist)
        sp_choose_category.adapter = adaptor

        // Prefill runs only after the adapter is set, so setSelection has items to select.
        if (isEdit) {
            setData()
        }
    }

    private fun setData() {
        et_attendance_comment.setText(model.comments)
        model.start_time?.let {
            tvStartTime.text = parseDateConversion(it)
        }
        model.end_time?.let {
            tvEndTime.text = parseDateConversion(it)
        }
        // Treated entries, entries of another employee and assignments become read-only: confirm,
        // comment, category, times and the whole-day toggle are all disabled or hidden.
        if (model.is_treated || model.employee_id != getUserSession().employeeId || model.type == AppHelper.ASSIGNMENT) {
            confirm_dialog_button_positive.isEnabled = false
            confirm_dialog_button_positive.setBackgroundResource(R.drawable.bg_btn_submit_disable)
            et_attendance_comment.isEnabled = false
            absenToggleLayout.visibility = View.GONE
            sp_choose_category.isEnabled = false
            tvStartTime.isEnabled = false
            tvEndTime.isEnabled = false
        }
        switch_button.setChecked(model.is_whole_day)

        // Both branches select the same way; any other type leaves the spinner at its default
        // position.
        if (model.type == AppHelper.ABSENCE) {
            sp_choose_category.setSelection(getCategorySelectionPostition())
        } else if (model.type == AppHelper.AVAILABILITY) {
            sp_choose_category.setSelection(getCategorySelectionPostition())
        }
    }

    /**
     * Linear search for the category whose id equals the event's category_id; returns -1 when none
     * matches.
     */
    private fun getCategorySelectionPostition(): Int {
        var selection = -1
        for ((index, value) in mainCatList.withIndex()) {
            if (model.category_id.toInt() == value.id) {
                selection = index
                break
            }
        }
        return selection
    }

    /**
     * Opens on today's date; choosing a date chains straight into the time picker for the same
     * view.
     */
    override fun showDatePicker(textViewID: AutofitTextView) {
        val now = Calendar.getInstance()
        DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth -> showTimePicker(textViewID, year, monthOfYear, dayOfMonth) },
                now.get(Calendar.YEAR), // Initial year selection
                now.get(Calendar.MONTH), // Initial month selection
                now.get(Calendar.DAY_OF_MONTH) // Inital day selection
        ).show(fragmentManager, "date-picker")
    }

    override fun showTimePicker(textViewID: AutofitTextView, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val now = Calendar.getInstance()
        TimePickerDialog.newInstance(
                object : TimePickerDialog.OnTimeSetListener {

                    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {

                        // monthOfYear is zero-based, so 1 is added; day 5, monthOfYear 0, 9:07
                        // gives "05/01/<year> 09:07", without the seconds the confirm handler
                        // appends.
                        val time = String.format("%02d/%02d/%d %02d:%02d", dayOfMonth, monthOfYear + 1, year, hourOfDay, minute)

                        textViewID.text = time
                    }
                },
                now.get(Calendar.HOUR_OF_DAY), // Initial hour selection
                now.get(Calendar.MINUTE), // Initial minute selection
                true// 24-hour mode
        ).show(fragmentManager, "time-picker")

    }

    /**
     * Formats a stored Date into the same day/month/year plus hour-minute text the pickers write,
     * using the default locale and time zone.
     */
    fun parseDateConversion(inputDate: Date): String? {

        var dateFormat = SimpleDateFormat("dd/MM/yyyy " + TIME_PATTERN_HOUR_MINUTES)
        var outputDate: String? = null
        try {
            outputDate = dateFormat.format(inputDate)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputDate
    }

}
