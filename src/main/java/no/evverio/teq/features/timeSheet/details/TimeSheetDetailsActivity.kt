/*
 * Shows one time-sheet entry with its planned, actual and GPS times for each trip point, lets the
 * user edit payable start and end, category, description and comment, and collects reasons for
 * late points. onCreate reads the category from the intent extras, shapes the spinner and layout
 * for it, and asks the presenter for the time sheet and, for trip and fixed categories, the trip
 * details. The presenter answers through showTimeSheetDetailsData and showTripDetails. Points late
 * by five or more minutes go into deviationPoint, and their comment views open a reason dialog.
 * Submitting it goes back to the presenter, which calls getDeviationComment to reset the counters
 * and reload. For trip sheets the route needs both the map and the trip details.
 */
package no.evverio.teq.features.timeSheet.details

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_time_sheet_details.*

import me.grantland.widget.AutofitTextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.customViews.MyMapView
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CommonResponse
import no.evverio.teq.models.TimeSheetDetailsModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_CLEANING
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OTHER
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_SERVICE
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_TRIP_MANUAL
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_WAITING
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.getDelayInMinutes
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isFutureDate
import no.evverio.teq.utils.isRequireRefresh

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Acts as the MVP view for TimeSheetDetailsPresenter and as the map callback; all data reaches it
 * through the presenter's calls to the override methods below.
 */
class TimeSheetDetailsActivity : BaseActivity(), TimeSheetDetailsMvpView, OnMapReadyCallback {
    /**
     * Set only in onMapReady; drawPathInMap checks isInitialized before using it, so trip details
     * that arrive before the map do not crash.
     */
    lateinit var googleMap: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    @Inject
    lateinit var presenter: TimeSheetDetailsPresenter<TimeSheetDetailsMvpView>
    /**
     * Keys ("a", "b1", "b2", "c1", "c2", "d") of the points whose delay reached the warning band
     * in checkAlarmIcon; cleared and rebuilt on every showTimeSheetDetailsData.
     */
    var deviationPoint: MutableList<String> = mutableListOf()
    /**
     * Keys sent with a deviation reason: the tapped point, or every key in deviationPoint when the
     * "all deviations" box is checked.
     */
    var selectedPoint: MutableList<String> = mutableListOf()
    /**
     * Number of points that already carry a deviation model; it is incremented while data is shown
     * and zeroed in getDeviationComment before the reload, so it is not counted twice.
     */
    var selectedDeviaitonCount = 0
    /**
     * Trip details from showTripDetails; until they arrive this is a default instance, so the
     * title and path code read its default fields.
     */
    var model = AssignmentDetailsModel()
    /**
     * Assigned in showTimeSheetDetailsData before the comment click handlers are registered, so
     * those handlers can always read it.
     */
    lateinit var timeSheetDetailsModel: TimeSheetDetailsModel
    /**
     * The reason dialog currently open; getDeviationComment dismisses it after the presenter
     * confirms the save.
     */
    lateinit var dialogs: Dialog

    /**
     * The order here matters: inject and attach the presenter, then set the layout so the
     * synthetic view references resolve, and only then request data and touch views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_time_sheet_details)
        // Fires the time-sheet request before the views are configured; its result arrives later
        // through showTimeSheetDetailsData.
        presenter.getTimeSheetDetails(timeSheetId)
        // The default spinner list drops the first two array entries, so for manual categories
        // positions 0 to 4 line up with parseCategory's when branches.
        val categories = resources.getStringArray(R.array.time_sheet_create_category)
        val categoryList = arrayListOf(*categories)
        categoryList.removeAt(0)
        categoryList.removeAt(0)
        val adapter = CustomSpinnerAdapter(this, categoryList.toList())
        sp_time_sheet_category.adapter = adapter
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        // Matches by case-insensitive substring, in this order, so the first matching name wins.
        // TripTime and FixedTime entries get the full array back and hide the description.
        if (timeSheetCategory.contains("TripTime", true) ) {
            val categories = resources.getStringArray(R.array.time_sheet_create_category)
            val categoryList = arrayListOf(*categories)
            sp_time_sheet_category.adapter = CustomSpinnerAdapter(this, categoryList.toList())
            sp_time_sheet_category.setSelection(0)
            tv_time_sheet_details_description_title.visibility = View.GONE
            et_time_sheet_description.visibility = View.GONE
        } else if (timeSheetCategory.contains("FixedTime", true) ) {
            val categories = resources.getStringArray(R.array.time_sheet_create_category)
            val categoryList = arrayListOf(*categories)
            sp_time_sheet_category.adapter = CustomSpinnerAdapter(this, categoryList.toList())
            sp_time_sheet_category.setSelection(1)
            tv_time_sheet_details_description_title.visibility = View.GONE
            et_time_sheet_description.visibility = View.GONE
        } else if (timeSheetCategory.contains("TripManual", true) ) {
            // Manual categories pick their slot in the trimmed list. For example, a category
            // containing "Clean" selects position 3, which parseCategory reads back as cleaning.
            sp_time_sheet_category.setSelection(0)
        } else if (timeSheetCategory.contains("FixedManual", true) ) {
            sp_time_sheet_category.setSelection(1)
        } else if (timeSheetCategory.contains("Other", true) ) {
            sp_time_sheet_category.setSelection(2)
        } else if (timeSheetCategory.contains("Clean", true) ) {
            sp_time_sheet_category.setSelection(3)
        } else if (timeSheetCategory.contains("Service", true) ) {
            sp_time_sheet_category.setSelection(4)
        } else if (timeSheetCategory.contains("Waiting", true)) {
            et_time_sheet_description.visibility = View.GONE
            tv_time_sheet_details_description_title.visibility = View.GONE
            val waitingList = arrayListOf(getResourceText(R.string.waiting))
            sp_time_sheet_category.adapter = CustomSpinnerAdapter(this, waitingList.toList())
            sp_time_sheet_category.isEnabled = false
            et_time_sheet_comment.visibility = View.GONE
            tv_time_sheet_comment_title.visibility = View.GONE
            btn_time_sheet_update.isEnabled = false
        } else {
            val waitingList = arrayListOf(getResourceText(R.string.waiting))
            sp_time_sheet_category.adapter = CustomSpinnerAdapter(this, waitingList.toList())
        }
        // Layout and trip request depend on an exact, case-insensitive match of the category,
        // unlike the substring checks above.
        if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_TRIP.toLowerCase()){
            mapFragment = supportFragmentManager.findFragmentById(R.id.dialog_time_sheet_map) as SupportMapFragment

            mapFragment.getMapAsync(this)
            layout_time_sheet_details_map.visibility = View.VISIBLE
            (supportFragmentManager.findFragmentById(R.id.dialog_time_sheet_map) as MyMapView).mListener = object : MyMapView.OnTouchListener {
                override fun onTouch() {
                    sv_time_sheet_details.requestDisallowInterceptTouchEvent(true)
                }
            }
            tv_time_sheet_details_title.text = getResourceText(R.string.trip_details)
            presenter.requestForTripDetails(tripId, TRIP_TYPE_NORMAL)
        } else if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_FIXED.toLowerCase()){
            layout_time_start_arrive.visibility = View.GONE
            layout_time_end_departure.visibility = View.GONE
            layout_time_sheet_details_map.visibility = View.GONE
            tv_time_sheet_details_title.text = getResourceText(R.string.shift_Details)
            presenter.requestForTripDetails(tripId, TRIP_TYPE_FIXED)
        } else{
            tv_time_sheet_details_title.text = getResourceText(R.string.timesheet_details)
            layout_time_sheet_details_map.visibility = View.GONE
            layout_time_sheet_details_point_time.visibility = View.GONE
            sp_time_sheet_category.visibility = View.VISIBLE
        }
        btn_time_sheet_details_close.onClick { finish() }

    }

    /**
     * The next getters read the launching intent's extras each time they are called; a missing key
     * yields the Bundle default (0 or false).
     */
    override val timeSheetId: Int get() {
        return intent.extras.getInt("timeSheetId")
    }

    override fun getIsLocked(): Boolean {
        return intent.extras.getBoolean("isLocked")
    }

    override val tripId: Int get() {
        return intent.extras.getInt("tripId")
    }

    /**
     * Maps the category to the trip type string sent with requests; any category other than trip
     * or fixed gives an empty string.
     */
    override val tripType: String get() {
        if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_TRIP.toLowerCase())
            return TRIP_TYPE_NORMAL
        if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_FIXED.toLowerCase())
            return TRIP_TYPE_FIXED
        return ""
    }

    override val timeSheetCategory: String get() {
        return intent.extras.getString("timeSheetCategory")
    }

    /**
     * Fills the time grid, marks points that already carry a deviation, flags late points and
     * wires the edit controls. It is called again after each deviation save, so each step here
     * must tolerate running twice.
     */
    override fun showTimeSheetDetailsData(model: TimeSheetDetailsModel) {
        timeSheetDetailsModel = model
        tv_planned_time_withdrawal.text = model.plannedWithdrawalTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_planned_time_start_arrive.text = model.plannedStartArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_planned_time_start_departure.text = model.plannedStartDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_planned_time_end_arrive.text = model.plannedEndArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_planned_time_end_departure.text = model.plannedEndDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_planned_time_deliver.text = model.plannedDeliverTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_withdrawal.text = model.actualWithdrawalTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_start_arrive.text = model.actualStartArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_start_depature.text = model.actualStartDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_end_arrive.text = model.actualEndArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_end_departure.text = model.actualEndDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_real_time_deliver.text = model.actualDeliverTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_withdrawal.text = model.gpsWithdrawalTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_start_arrive.text = model.gpsStartArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_start_deparute.text = model.gpsStartDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_end_arrive.text = model.gpsEndArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_end_departure.text = model.gpsEndDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_deliver.text = model.gpsDeliverTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)


        // A green background marks a point that already has a saved deviation reason; each one
        // found adds to selectedDeviaitonCount.
        if (model.deviationA != null) {
            tv_comment_withdrawal.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        if (model.deviationB1 != null) {
            tv_comment_start_arrive.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        tv_gps_time_withdrawal.text = model.gpsWithdrawalTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_start_arrive.text = model.gpsStartArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_start_deparute.text = model.gpsStartDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_end_arrive.text = model.gpsEndArriveTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_end_departure.text = model.gpsEndDepartureTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        tv_gps_time_deliver.text = model.gpsDeliverTime.getStringFromDate(TIME_PATTERN_HOUR_MINUTES)
        if (model.deviationB2 != null) {
            tv_comment_start_departure.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        if (model.deviationC1 != null) {
            tv_comment_end_arrive.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        if (model.deviationC2 != null) {
            tv_comment_end_departure.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        if (model.deviationD != null) {
            tv_comment_deliver.setBackgroundResource(R.drawable.bg_rounded_corner_green)
            selectedDeviaitonCount++
        }
        // Cleared so a reload rebuilds the late-point list instead of appending duplicate keys.
        deviationPoint.clear()
        // Each point is checked only when both planned and actual times exist. The tag stores the
        // point key that checkAlarmIcon copies into deviationPoint and the click handlers send.
        // Without both times, the comment view stays hidden.
        if (model.actualWithdrawalTime != null && model.plannedWithdrawalTime != null) {
            val timeDifference = getDelayInMinutes(model.plannedWithdrawalTime!!, model.actualWithdrawalTime!!)
            tv_comment_withdrawal.tag = "a"
            checkAlarmIcon(timeDifference, iv_time_withdrawal, tv_real_time_withdrawal, tv_comment_withdrawal)
        } else {
            tv_comment_withdrawal.visibility = View.GONE
        }
        if (model.actualStartArriveTime != null && model.plannedStartArriveTime != null) {
            val timeDifference = getDelayInMinutes(model.plannedStartArriveTime!!, model.actualStartArriveTime!!)
            tv_comment_start_arrive.tag = "b1"
            checkAlarmIcon(timeDifference, iv_time_start_arrive, tv_real_time_start_arrive, tv_comment_start_arrive)
        } else {
            tv_comment_start_arrive.visibility = View.GONE
        }
        if (model.actualStartDepartureTime != null && model.plannedStartDepartureTime != null) {
            val timeDifference = getDelayInMinutes(model.plannedStartDepartureTime!!, model.actualStartDepartureTime!!)
            tv_comment_start_departure.tag = "b2"
            checkAlarmIcon(timeDifference, iv_time_start_departure, tv_real_time_start_depature, tv_comment_start_departure)
        } else {
            tv_comment_start_departure.visibility = View.GONE
        }
        if (model.actualEndArriveTime != null && model.plannedEndArriveTime != null) {
            tv_comment_end_arrive.tag = "c1"
            val timeDifference = getDelayInMinutes(model.plannedEndArriveTime!!, model.actualEndArriveTime!!)
            checkAlarmIcon(timeDifference, iv_time_end_arrive, tv_real_time_end_arrive, tv_comment_end_arrive)
        } else {
            tv_comment_end_arrive.visibility = View.GONE
        }
        if (model.actualEndDepartureTime != null && model.plannedEndDepartureTime != null) {
            tv_comment_end_departure.tag = "c2"
            val timeDifference = getDelayInMinutes(model.plannedEndDepartureTime!!, model.actualEndDepartureTime!!)
            checkAlarmIcon(timeDifference, iv_time_end_departure, tv_real_time_end_departure, tv_comment_end_departure)
        } else {
            tv_comment_end_departure.visibility = View.GONE
        }
        if (model.actualDeliverTime != null && model.plannedDeliverTime != null) {
            tv_comment_deliver.tag = "d"
            val timeDifference = getDelayInMinutes(model.plannedDeliverTime!!, model.actualDeliverTime!!)
            checkAlarmIcon(timeDifference, iv_time_deliver, tv_real_time_deliver, tv_comment_deliver)
        } else {
            tv_comment_deliver.visibility = View.GONE
        }
        // Payable times are shown with a date prefix, and the update handlers parse the text back
        // with this same pattern, so the two patterns must stay identical.
        tv_time_sheet_payable_start.text = model.payableStartTime.getStringFromDate("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
        tv_time_sheet_payable_end.text = model.payableEndTime.getStringFromDate("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
        et_time_sheet_comment.setText(model.comment)
        et_time_sheet_description.setText(model.description)
        // Comment views stay non-clickable for locked time sheets, so no reason dialog can open.
        if (!getIsLocked()) {
            setClickEventOnComment()
        }
        // canEdit unlocks the category spinner and the date-time pickers for payable times; the
        // update button is wired in both branches.
        if (model.canEdit) {
            btn_time_sheet_update.onClick {
                // Reads the values back from the displayed text, so whatever the pickers wrote
                // there is what is sent.
                val startDate = tv_time_sheet_payable_start.text.toString().getDateObject("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
                val endDate = tv_time_sheet_payable_end.text.toString().getDateObject("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
                val comment = et_time_sheet_comment.text.toString().trim()
                if (startDate != null && endDate != null) {
                    // Future payable times are rejected unless the parsed category is OTHER or the
                    // spinner sits at position 2. For example, a TripTime sheet with an end time
                    // one hour ahead gets the toast and nothing is sent.
                    if ((parseCategory() != TIME_SHEET_CATEGORY_OTHER && (startDate.isFutureDate(Date()) || endDate.isFutureDate(Date()))) && (sp_time_sheet_category.selectedItemPosition != 2)) {
                        showToast(getResourceText(R.string.message_future_time_not_allow))
                        return@onClick
                    }
                    val description = et_time_sheet_description.text.toString().trim()
                    presenter.requestForUpdate(model.id, model.tripId, startDate, endDate, description, comment, parseCategory())
                } else {
                    showToast(getResourceText(R.string.invalid_time))
                }
            }
            sp_time_sheet_category.isEnabled = true
            tv_time_sheet_payable_start.onClick { showDatePicker(tv_time_sheet_payable_start) }
            tv_time_sheet_payable_end.onClick { showDatePicker(tv_time_sheet_payable_end) }
        } else {
            sp_time_sheet_category.isEnabled = false
            btn_time_sheet_update.onClick {
                val startDate = tv_time_sheet_payable_start.text.toString().getDateObject("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
                val endDate = tv_time_sheet_payable_end.text.toString().getDateObject("dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
                val comment = et_time_sheet_comment.text.toString().trim()
                if (startDate != null && endDate != null) {
                    if ((parseCategory() != TIME_SHEET_CATEGORY_OTHER && (startDate.isFutureDate(Date()) || endDate.isFutureDate(Date()))) && (sp_time_sheet_category.selectedItemPosition != 2)) {
                        showToast(getResourceText(R.string.message_future_time_not_allow))
                        return@onClick
                    }
                    val description = et_time_sheet_description.text.toString().trim()
                    presenter.requestForUpdate(model.id, model.tripId, startDate, endDate, description, comment, parseCategory())
                } else {
                    showToast(getResourceText(R.string.invalid_time))
                }
            }
        }
        // Runs after both branches, so waiting entries end with a disabled update button even
        // though a click handler was set.
        btn_time_sheet_update.isEnabled = !timeSheetCategory.contains("Waiting", true)
    }

    /**
     * Opens the date picker at today's date; choosing a date chains straight into showTimePicker
     * with that date, so a field changes only after both pickers complete.
     */
    private fun showDatePicker(tvTime: TextView) {
        val calendar = Calendar.getInstance()
        DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                    showTimePicker(tvTime, year, monthOfYear, dayOfMonth)
                }, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]).show(fragmentManager, "date-picker")
    }

    private fun showTimePicker(tvTime: TextView, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Opens at the current hour and minute in 24-hour mode; TimePickerListener writes the
        // picked date and time into the given field.
        TimePickerDialog.newInstance(TimePickerListener(dayOfMonth, monthOfYear, year, tvTime),
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], true).show(fragmentManager, "time-picker")
    }

    /**
     * Sorts a point's delay into three bands. 15 or more gives a red icon and alarm colour, and 5
     * to 14 gives a yellow icon and warning colour; both show the comment view and record the
     * point's tag in deviationPoint. Below 5, for example 4 or a negative value, the text turns
     * black and the comment view is hidden.
     */
    private fun checkAlarmIcon(timeDifference: Int, ivIcon: ImageView, tvRealTime: AutofitTextView, tvComment: AutofitTextView) {
        when {
            timeDifference >= 15 -> {
                ivIcon.setImageResource(R.drawable.ic_warning_red)
                tvRealTime.setTextColor(ContextCompat.getColor(this, R.color.ic_alarm))
                ivIcon.visibility = View.VISIBLE
                tvComment.visibility = View.VISIBLE
                deviationPoint.add(tvComment.tag.toString())
            }
            timeDifference >= 5 -> {
                ivIcon.setImageResource(R.drawable.ic_notification_yellow)
                tvRealTime.setTextColor(ContextCompat.getColor(this, R.color.ic_warning))
                ivIcon.visibility = View.VISIBLE
                tvComment.visibility = View.VISIBLE
                deviationPoint.add(tvComment.tag.toString())
            }
            else -> {
                tvRealTime.setTextColor(ContextCompat.getColor(this, R.color.black))

                tvComment.visibility = View.GONE
            }
        }

    }

    /**
     * Stores the trip, adds the customer name to the title for trip and fixed sheets, and draws
     * the route for any trip type other than fixed.
     */
    override fun showTripDetails(tripModel: AssignmentDetailsModel) {
        model = tripModel
        if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_TRIP.toLowerCase())
            tv_time_sheet_details_title.text = "${getResourceText(R.string.trip_details)} (${model.customerName})"
        else
            if(timeSheetCategory.toLowerCase() == TIME_SHEET_CATEGORY_FIXED.toLowerCase())
                tv_time_sheet_details_title.text = "${getResourceText(R.string.shift_Details)} (${model.customerName})"
            else
                tv_time_sheet_details_title.text = "${getResourceText(R.string.timesheet_details)}"
        // This is one of the two places that can trigger drawing; the other is onMapReady.
        if(model.tripType.toLowerCase() != TRIP_TYPE_FIXED.toLowerCase()){
            drawPathInMap()
        }

    }

    override fun closeDialog() {
        finish()
    }

    override fun drawPathInMap() {
        // Converts each via point to a LatLng in list order, so the route follows the stored order
        // of the stops.
        val latLngList = mutableListOf<LatLng>()
        for (i in model.viaPointList.indices) {
            val latLng = LatLng(model.viaPointList[i].latitude, model.viaPointList[i].longitude)
            latLngList.add(latLng)
        }
        // Stops here when there are no via points: there is no path to draw.
        if (latLngList.isEmpty()) return //No Via points
        // The path is drawn once both the trip and the map are there: whichever of showTripDetails
        // and onMapReady comes second draws it.
        if (!::googleMap.isInitialized) return
        // DrawPathTask fetches the driving route off the main thread and draws it with a marker
        // on every via point.
        doAsync(task = DrawPathTask(this, latLngList))

    }

    /**
     * If trip details have not arrived yet, the default model's trip type decides whether drawing
     * is tried now; showTripDetails tries again later.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        this.googleMap = googleMap
        //Drawing Markers and Polylines
        if(model.tripType.toLowerCase() == TRIP_TYPE_NORMAL.toLowerCase())
            drawPathInMap()
    }

    /**
     * Sheets whose category comes from the intent (TripTime, FixedTime, Waiting) ignore the
     * spinner. All others map the spinner position to a category constant, and any position past 4
     * yields an empty string.
     */
    private fun parseCategory(): String {
        return if (timeSheetCategory.contains("TripTime", true) ) {
            TIME_SHEET_CATEGORY_TRIP
        } else if (timeSheetCategory.contains("FixedTime", true) ) {
            TIME_SHEET_CATEGORY_FIXED
        } else if (timeSheetCategory.contains("Waiting",true)) {
            TIME_SHEET_CATEGORY_WAITING
        } else
            when (sp_time_sheet_category.selectedItemPosition) {
                0 -> TIME_SHEET_CATEGORY_TRIP_MANUAL
                1 -> TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP
                2 -> TIME_SHEET_CATEGORY_OTHER
                3 -> TIME_SHEET_CATEGORY_CLEANING
                4 -> TIME_SHEET_CATEGORY_SERVICE
                else -> ""
            }

    }

    /**
     * Builds the reason dialog for one point, pre-filled from that point's deviation model. The
     * presenter request carries the trip, the reasons, the comment, the chosen point keys and an
     * all-points flag.
     */
    private fun timeSheetCommentDialogue(deviation: TimeSheetDetailsModel.DeviationModel) {
        var isAllDeviatonComment = false
        // Copies the key set by the click handler now, because selectedPoint is overwritten when
        // Submit is pressed.
        val tappedPoint = selectedPoint.toList()
        dialogs = Dialog(this)
        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogs.setContentView(R.layout.dialog_reason_time_deviation)

        val confirm = dialogs.findViewById(R.id.btnSubmit) as TextView
        val cancel = dialogs.findViewById(R.id.btnCancel) as TextView
        val checkboxTraffic = dialogs.findViewById(R.id.checkboxTraffic) as CheckBox
        val checkboxCustomerFault = dialogs.findViewById(R.id.checkboxCustomerFault) as CheckBox
        val checkboxBadPlaning = dialogs.findViewById(R.id.checkboxBadPlaning) as CheckBox
        val checkboxOther = dialogs.findViewById(R.id.checkboxOther) as CheckBox
        val checkboxAllDeviation = dialogs.findViewById(R.id.checkboxAllDeviation) as CheckBox
        var edittextComment = dialogs.findViewById(R.id.edittextComment) as EditText
        checkboxTraffic.isChecked = deviation.isTraffic
        checkboxCustomerFault.isChecked = deviation.isCustomerFault
        checkboxBadPlaning.isChecked = deviation.isBadPlanning
        checkboxOther.isChecked = deviation.isOther
        edittextComment.setText(deviation.comment)
        cancel.setOnClickListener { dialogs.dismiss() }
        confirm.setOnClickListener {
            // With "all deviations" checked, every late point's key is sent and the flag is true.
            if (checkboxAllDeviation.isChecked) {
                isAllDeviatonComment = true
                selectedPoint.clear()
                selectedPoint.addAll(deviationPoint)
            } else {
                selectedPoint.clear()
                selectedPoint.addAll(tappedPoint)
                // Otherwise the flag is true only when the number of late points equals the number
                // that already had a reason. For example, 3 late points with 3 saved reasons gives
                // true; 3 with 2 gives false.
                isAllDeviatonComment = deviationPoint.size == selectedDeviaitonCount
            }

            // The request names normal trips "regular"; fixed trips send the fixed trip type, and
            // other categories send an empty string.
            val tripTypeName = if (tripType == TRIP_TYPE_NORMAL) "regular" else tripType
            Log.e("selectedPoint", "" + deviationPoint.size)
            Log.e("selectedPointCount", "" + selectedDeviaitonCount)
            // An empty comment blocks the request; the dialog stays open so the user can type one.
            if (edittextComment.text.toString().isEmpty()) {
                showToast(getString(R.string.enter_your_comment))
            } else {
                // The dialog is not dismissed here; it closes in getDeviationComment once the
                // presenter reports success.
                presenter.requestReasonForTimeDeviationComment(tripId, tripTypeName, checkboxTraffic.isChecked, checkboxCustomerFault.isChecked, checkboxBadPlaning.isChecked, checkboxOther.isChecked, edittextComment.text.toString(), selectedPoint, isAllDeviatonComment)
            }
        }
        // The width and height are applied after show(), so the dialog spans the screen width and
        // wraps its content height.
        dialogs.show()
        val lp = WindowManager.LayoutParams()
        val window = dialogs.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = lp
    }

    /**
     * Each comment view first sets selectedPoint to its own key and then opens the dialog with
     * that point's deviation. The six handlers differ only in key and field.
     */
    private fun setClickEventOnComment() {
        tv_comment_withdrawal.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("a")
            if (timeSheetDetailsModel.deviationA != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationA!!)
            }
            else{
                // With no saved reason yet, a new DeviationModel is stored on the time sheet
                // model, so a later tap on the same point reopens the same object.
                timeSheetDetailsModel.deviationA = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationA!!)
            }
        }
        tv_comment_start_arrive.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("b1")
            if (timeSheetDetailsModel.deviationB1 != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationB1!!)
            }
            else{
                timeSheetDetailsModel.deviationB1 = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationB1!!)
            }
        }
        tv_comment_start_departure.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("b2")
            if (timeSheetDetailsModel.deviationB2 != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationB2!!)
            }
            else{
                timeSheetDetailsModel.deviationB2 = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationB2!!)
            }
        }
        tv_comment_end_arrive.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("c1")
            if (timeSheetDetailsModel.deviationC1 != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationC1!!)
            }
            else{
                timeSheetDetailsModel.deviationC1 = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationC1!!)
            }
        }
        tv_comment_end_departure.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("c2")
            if (timeSheetDetailsModel.deviationC2 != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationC2!!)
            }
            else{
                timeSheetDetailsModel.deviationC2 = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationC2!!)
            }
        }
        tv_comment_deliver.setOnClickListener {
            selectedPoint.clear()
            selectedPoint.add("d")
            if (timeSheetDetailsModel.deviationD != null){
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationD!!)
            }
            else{
                timeSheetDetailsModel.deviationD = TimeSheetDetailsModel.DeviationModel()
                timeSheetCommentDialogue(timeSheetDetailsModel.deviationD!!)
            }
        }

    }


    /**
     * Called by the presenter after a reason is saved. It resets the selection and the counter
     * that showTimeSheetDetailsData rebuilds, closes the dialog and reloads the time sheet.
     */
    override fun getDeviationComment(response: CommonResponse) {
        selectedPoint.clear()
        selectedDeviaitonCount = 0
        // This shared flag is set so that other screens that read isRequireRefresh know the data
        // changed.
        isRequireRefresh = true
        // Needs a dialog to have been opened earlier, because dialogs is lateinit and is only
        // assigned in timeSheetCommentDialogue.
        dialogs.dismiss()
        presenter.getTimeSheetDetails(timeSheetId)
    }

}
