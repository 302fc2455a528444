/*
 * Lets the user build and send one time sheet entry, picking a category in a spinner, a time range
 * through chained date and time pickers, and a description or a trip. The trip categories ask the
 * presenter for unsubmitted trips; showTripList fills the trip spinner, a pick there requests
 * details, and showTripDetails keeps the trip and fills in both times. On submit the two time
 * texts are parsed back into dates and checked, then a request body is built for the selected
 * category and handed to the presenter. closeDialog is the view callback that finishes the screen.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.activity_time_sheet_create.*
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.createTimeSheetAddOthersRequestBody
import no.evverio.teq.networkIO.createTimeSheetAddTripRequestBody
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_CLEANING
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OTHER
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_SERVICE
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP_MANUAL
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.getTimeDifferenceInMinutes
import no.evverio.teq.utils.isFutureDate
import no.evverio.teq.utils.getUserSession
import okhttp3.RequestBody
import org.jetbrains.anko.sdk25.coroutines.onClick

class CreateTimeSheetActivity : BaseActivity(), CreateTimeSheetMvpView {

    @Inject
    lateinit var presenter: CreateTimeSheetPresenter<CreateTimeSheetMvpView>
    /**
     * Trip chosen in the trip spinner, set only by showTripDetails and cleared on every category
     * change; while null, submitting as category 0 or 1 is refused.
     */
    var tripDetailsModel: AssignmentDetailsModel? = null
    /**
     * Last trip list from the presenter, empty until showTripList runs; its indices line up with
     * sp_select_trip positions whenever it is non-empty.
     */
    var tripModels: UnsubmitTripModel = UnsubmitTripModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        // Injection has to come before attachView, because presenter is lateinit and reading it
        // earlier throws UninitializedPropertyAccessException.
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_time_sheet_create)

        // Pans the window instead of resizing it when the keyboard opens, so the focused text
        // field stays in view.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // The order of this array fixes the positions that the listeners below and the submit
        // branch switch on.
        val categories = resources.getStringArray(R.array.time_sheet_create_category).toList()
        sp_entry_type.adapter = CustomSpinnerAdapter(this, categories)

        sp_entry_type.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions follow the order of R.array.time_sheet_create_category. Positions 0
                // and 1 load unsubmitted trips of the kind "TripTime" or "FixedTime"; the rest
                // take a free-text description instead. A trip picked under another category is
                // dropped.
                tripDetailsModel = null
                when (position) {
                    0 -> {
                        presenter.requestForUnsubmittedTripList(getUserSession().employeeId, "TripTime")
                        tv_trip_description_title.visibility = View.GONE
                        et_trip_description.visibility = View.GONE
                        sp_select_trip.visibility = View.VISIBLE
                        tv_trip_select_title.visibility = View.VISIBLE

                    }
                    1 -> {
                        presenter.requestForUnsubmittedTripList(getUserSession().employeeId, "FixedTime")
                        tv_trip_description_title.visibility = View.GONE
                        et_trip_description.visibility = View.GONE
                        sp_select_trip.visibility = View.VISIBLE
                        tv_trip_select_title.visibility = View.VISIBLE
                    }
                    else -> {
                        tv_trip_description_title.visibility = View.VISIBLE
                        et_trip_description.visibility = View.VISIBLE
                        sp_select_trip.visibility = View.GONE
                        tv_trip_select_title.visibility = View.GONE
                    }
                }
            }
        }

        sp_select_trip.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // When the list is empty the spinner holds only the no-trip placeholder at
                // position 0, so the emptiness check stops tripList[0] from throwing
                // IndexOutOfBoundsException.
                if (sp_entry_type.selectedItemPosition == 0 || sp_entry_type.selectedItemPosition == 1)
                    if (!tripModels.tripList.isEmpty()) {
                        if (sp_entry_type.selectedItemPosition == 0)
                            presenter.getTripDetails(tripModels.tripList[position].tripId, TRIP_TYPE_NORMAL)
                        else if (sp_entry_type.selectedItemPosition == 1)
                            presenter.getTripDetails(tripModels.tripList[position].tripId, TRIP_TYPE_FIXED)
                    }
            }
        }

        // Cancel closes the screen without sending anything.
        confirm_dialog_button_negative.onClick {
            finish()
        }

        // Each time field opens a date picker, which then opens a time picker that writes its
        // result into that same field.
        tv_create_time_sheet_time_from.onClick {
            showDatePicker(tv_create_time_sheet_time_from)
        }

        tv_create_time_sheet_time_to.onClick {
            showDatePicker(tv_create_time_sheet_time_to)
        }

        btn_time_sheet_submit.onClick {
            // Reading this before it is set throws IllegalStateException, so each category
            // position needs a when branch below that either assigns it or returns.
            var createTimeSheetRequestBody: RequestBody by Delegates.notNull()

            // The fields hold text such as "05/03/yyyy 09:07" from the pickers or from
            // showTripDetails; adding ":00" supplies the seconds the parse pattern expects.
            val timeFrom = getDateObject(
                    "" + tv_create_time_sheet_time_from.text.toString().trim() + ":00",
                    "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES:ss")
            val timeTo = getDateObject(
                    "" + tv_create_time_sheet_time_to.text.toString().trim() + ":00",
                    "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES:ss")

            // A null date means the text could not be parsed, for example an empty field. A
            // negative difference is rejected as an end that comes before its start.
            if ((timeFrom == null) || (timeTo == null) || getTimeDifferenceInMinutes(timeTo, timeFrom) < 0) {
                showToast(getResourceText(R.string.invalid_time))
                return@onClick
            }
            // Position 4 may end in the future; every other category is checked with isFutureDate
            // against the current time.
            if (sp_entry_type.selectedItemPosition != 4 && isFutureDate(timeTo, Date())) {
                showToast(getResourceText(R.string.message_future_time_not_allow))
                return@onClick
            }

            // Passed to the body builders in minutes. A zero-length range gets this far, since
            // only a negative difference is rejected.
            val durationTime = getTimeDifferenceInMinutes(timeTo, timeFrom)
            val tripDescription = et_trip_description.text.toString().trim()

            // Only the free-text categories need a description, since the trip categories hide
            // that field. The check trims the text, but the builders below get the untrimmed text.
            if (sp_entry_type.selectedItemPosition > 1 && tripDescription.isEmpty()) {
                showToast(getResourceText(R.string.trip_description_required))
            } else {
                when (sp_entry_type.selectedItemPosition) {
                    0 -> //Trip
                        if (tripDetailsModel != null)
                            // The times sent are whatever the fields hold now, so the user can
                            // change the times that showTripDetails filled in before submitting.
                            createTimeSheetRequestBody = createTimeSheetAddTripRequestBody(tripDetailsModel!!,
                                    timeFrom, timeTo, durationTime,
                                    TIME_SHEET_CATEGORY_TRIP,
                                    et_time_sheet_create_comment.text.toString()
                            )
                        else {
                            showToast(getResourceText(R.string.message_trip_not_selected))
                            return@onClick
                        }
                    1 -> //Fixed
                        if (tripDetailsModel != null)
                            createTimeSheetRequestBody = createTimeSheetAddTripRequestBody(tripDetailsModel!!,
                                    timeFrom, timeTo, durationTime,
                                    TIME_SHEET_CATEGORY_FIXED,
                                    et_time_sheet_create_comment.text.toString()
                            )
                        else {
                            showToast(getResourceText(R.string.message_trip_not_selected))
                            return@onClick
                        }
                    // The manual categories carry no trip model; the description and the session's
                    // employee id take its place.
                    2 -> //Manual trip
                        createTimeSheetRequestBody = createTimeSheetAddOthersRequestBody(timeFrom, timeTo, durationTime,
                                TIME_SHEET_CATEGORY_TRIP_MANUAL,
                                et_trip_description.text.toString(),
                                et_time_sheet_create_comment.text.toString(),
                                getUserSession().employeeId)
                    3 -> //Manual fixed trip
                        createTimeSheetRequestBody = createTimeSheetAddOthersRequestBody(timeFrom, timeTo, durationTime,
                                TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP,
                                et_trip_description.text.toString(),
                                et_time_sheet_create_comment.text.toString(),
                                getUserSession().employeeId)
                    4 -> //Other
                        createTimeSheetRequestBody = createTimeSheetAddOthersRequestBody(timeFrom, timeTo, durationTime,
                                TIME_SHEET_CATEGORY_OTHER,
                                et_trip_description.text.toString(),
                                et_time_sheet_create_comment.text.toString(),
                                getUserSession().employeeId)
                    5 -> //Cleaning
                        createTimeSheetRequestBody = createTimeSheetAddOthersRequestBody(timeFrom, timeTo, durationTime,
                                TIME_SHEET_CATEGORY_CLEANING,
                                et_trip_description.text.toString(),
                                et_time_sheet_create_comment.text.toString(),
                                getUserSession().employeeId)
                    6 -> //Service
                        createTimeSheetRequestBody = createTimeSheetAddOthersRequestBody(timeFrom, timeTo, durationTime,
                                TIME_SHEET_CATEGORY_SERVICE,
                                et_trip_description.text.toString(),
                                et_time_sheet_create_comment.text.toString(),
                                getUserSession().employeeId)
                }
                // Only reached once every check has passed and a branch has assigned the body.
                presenter.requestForCreateTimeSheet(createTimeSheetRequestBody)
            }

        }
    }

    /**
     * Replaces the stored list so that trip spinner positions map straight to tripList indices,
     * and builds one label per trip from its name, customer and both addresses.
     */
    override fun showTripList(responseModel: UnsubmitTripModel) {
        tripModels = responseModel
        val tripList: MutableList<String> = ArrayList()
        for (i in 0 until tripModels.tripList.size) {
            val trip = tripModels.tripList[i]
            tripList.add("${trip.tripName}, ${trip.customerName}, ${trip.addressFrom}, ${trip.addressTo}")
        }
        // The placeholder keeps the spinner from being empty. It is also why the trip listener
        // checks tripList rather than the spinner.
        if (tripList.isEmpty()) tripList.add(getResourceText(R.string.message_no_trip))
        val adapter = CustomSpinnerAdapter(this, tripList)
        sp_select_trip.adapter = adapter
    }

    /**
     * Keeps the trip for submission and fills both fields from its actual withdrawal and deliver
     * times. It uses the same day-month-year and hour-minute shape as the pickers, so the submit
     * parse reads them the same way.
     */
    override fun showTripDetails(tripModel: AssignmentDetailsModel) {
        tripDetailsModel = tripModel
        tv_create_time_sheet_time_from.text = getStringFromDate(tripDetailsModel!!.actualWithdrawalTime, "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
        tv_create_time_sheet_time_to.text = getStringFromDate(tripDetailsModel!!.actualDeliverTime, "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
    }

    /**
     * Opens on today's date. The chosen year, month and day go on to showTimePicker together with
     * the same target field.
     */
    override fun showDatePicker(textViewID: AutofitTextView) {
        val datePickerCalendarInstance = Calendar.getInstance()
        val datePicker = DatePickerDialog.newInstance(DatePickerDialog.OnDateSetListener { _, year, month, day ->
            showTimePicker(textViewID, year, month, day)
        }, datePickerCalendarInstance.get(Calendar.YEAR),
                datePickerCalendarInstance.get(Calendar.MONTH),
                datePickerCalendarInstance.get(Calendar.DAY_OF_MONTH)
        )
        datePicker.show(fragmentManager, "date-picker")
    }

    override fun showTimePicker(textViewID: AutofitTextView, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val timePickerCalendarInstance = Calendar.getInstance()
        // Opens at the current hour and minute in 24-hour mode, as the final true argument sets.
        val timePicker = TimePickerDialog.newInstance(TimePickerDialog.OnTimeSetListener { _, hourOfDay, minute, _ ->
            val formattedDate = String.format("%02d/%02d/%d %02d:%02d", dayOfMonth, monthOfYear + 1, year, hourOfDay, minute)
            textViewID.text = formattedDate
        },
                timePickerCalendarInstance.get(Calendar.HOUR_OF_DAY),
                timePickerCalendarInstance.get(Calendar.MINUTE),
                true)
        timePicker.show(fragmentManager, "time-picker")
    }

    /**
     * Finishes the activity at the presenter's request, in the same way as the cancel button.
     */
    override fun closeDialog() {
        finish()
    }
}
