package no.evverio.teq.features.assignmentDetailsNormal

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import kotlinx.android.synthetic.main.activity_assignment_details_normal.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.WarningDialog
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.setRunningTripModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_STATUS_PENDING
import no.evverio.teq.utils.TRIP_STATUS_REJECTED
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_STATUS_WAITING
import no.evverio.teq.utils.TRIP_TOUR_ABORTED
import no.evverio.teq.utils.TRIP_TOUR_ARRIVED_TO_CUSTOMER
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_MID_START
import no.evverio.teq.utils.TRIP_TOUR_MID_STOP
import no.evverio.teq.utils.TRIP_TOUR_PICKED_UP_CUSTOMER
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.getStringFromDate
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentDetailsNormalActivity : BaseActivity() , NormalAssignmentMvpView,
    OnMapReadyCallback, ViaPointListAdapter.ViaPointListener {

    private var model = AssignmentDetailsModel()

    private var googleMap: GoogleMap? = null



    /**
     * Show details on the UI from the AssignmentDetailsModel
     *
     * @param detailsModel - Data model of the trip
     */
    override fun displayDetails(detailsModel: AssignmentDetailsModel) {
        // Stored first because the click listeners and helper calls below read the field rather
        // than the parameter.
        this.model = detailsModel

        //garage details
        tv_via_point_address.text = if (TextUtils.isEmpty(model.garage_name)) {
            // With no garage name, only the location is shown.
            model.garage_location.toString()
        } else model.garage_name + ", " + model.garage_location

        tv_via_point_title.text = getResourceText(R.string.withdrawal)
        tv_via_point_arrive.text = getStringFromDate(detailsModel.withdrawal_datetime, TIME_PATTERN_HOUR_MINUTES)

        layout_column_1.onClick {
            // A coordinate of exactly 0.0 is treated as no garage location, so a tap does nothing
            // unless both values are non-zero.
            if (detailsModel.garage_lat != 0.0 && detailsModel.garage_long != 0.0)
                setGarageLocationOnMap(LatLng(detailsModel.garage_lat, detailsModel.garage_long), detailsModel.garage_name)
        }

        // Color.parseColor throws IllegalArgumentException if model.color is not a recognised
        // colour string.
        iv_assignment_status.setColorFilter(Color.parseColor(model.color))
        tv_assignment_details_trip_status.setTextColor(Color.parseColor(model.color))
        view_assignment_details_status_color.setBackgroundColor(Color.parseColor(model.color))


        // For example, 5 March is shown as "5/3 " followed by the hour and minutes.
        tv_assignment_time_withdraw.text = getStringFromDate(model.dateTimeWithdraw, "d/M "+TIME_PATTERN_HOUR_MINUTES)
        tv_assignment_details_time_delivery.text = getStringFromDate(model.plannedEndDepartureTime, "d/M "+TIME_PATTERN_HOUR_MINUTES)


        tv_assignment_details_bus_number.text= model.vehicleName
        tv_assignment_details_customer.text = model.customerName
        tv_assignment_details_customer_name.text = model.pocName
        if (model.pocMobile.isNotEmpty()) {
            tv_assignment_details_customer_mobile.visibility = View.VISIBLE
            tv_assignment_details_customer_mobile.text = " "+ model.pocMobile
            // The lambda reads the model field when tapped, so a later displayDetails call changes
            // which number is dialled.
            tv_assignment_details_customer_mobile.onClick { makePhoneCall(model.pocMobile) }
            // The comma joins the name to the mobile number: with both numbers present this reads
            // "name, mobile, phone"; with only a phone it reads "name, phone".
            tv_assignment_details_customer_name.text = "${tv_assignment_details_customer_name.text},"
        } else {
            tv_assignment_details_customer_mobile.visibility = View.GONE
        }
        if (model.pocPhone.isNotEmpty()) {
            tv_assignment_details_customer_phone.visibility = View.VISIBLE
            tv_assignment_details_customer_phone.text = ", "+model.pocPhone
            tv_assignment_details_customer_phone.onClick {
                makePhoneCall(model.pocPhone)
            }
        }else {
            tv_assignment_details_customer_phone.visibility = View.GONE
        }

        val paxText = resources.getString(R.string.pax)
        // For example, 3 passengers with the pax string give "3 " followed by that string.
        tv_assignment_details_pax.text = model.pax.toString() + " " + paxText
        tv_assignment_details_trip.text = model.name

        if (model.commentForDriver.isNotEmpty()) {
            tv_assignment_details_comment.text = model.commentForDriver
            tv_assignment_details_comment.setTextColor(ContextCompat.getColor(this, R.color.red))
            tv_assignment_details_more_comments.visibility = View.VISIBLE
            tv_assignment_details_more_comments.onClick {
                WarningDialog.Builder()
                        .setTitle(getResourceText(R.string.driver_comment))
                        .setMessage(model.commentForDriver)
                        .build()
                        .show(supportFragmentManager, "comment_for_driver")
            }
        } else {
            tv_assignment_details_comment.text = getResourceText(R.string.no_comment_for_driver)
            tv_assignment_details_comment.setTextColor(ContextCompat.getColor(this, R.color.black))
            tv_assignment_details_more_comments.visibility = View.GONE
        }

        // Together with the check further down, this shows the sign view only when a sign exists
        // and hides it otherwise.
        if (model.sign.isNotEmpty())
            tv_assignment_details_sign.visibility = View.VISIBLE

        refreshTripStepTimes()
        showPlannedTime()

        // There is no else branch, so an unrecognised trip status leaves the buttons and status
        // texts as they were.
        when {
            // The status is lowercased before comparing, so the status constants must be lowercase
            // to ever match.
            model.tripStatus.toLowerCase() == TRIP_STATUS_PENDING -> {
                // All conduct buttons are hidden first so that only accept and reject remain
                // visible.
                hideAllTripConductButton()

                tv_assignment_details_trip_accept.visibility = View.VISIBLE
                tv_assignment_details_trip_reject.visibility = View.VISIBLE
                tv_assignment_details_trip_status.text = getResourceText(R.string.message_wait_for_confirm)


                /*Check Time is reachable to click on accept and reject button*/
                showRemainingTimeToStartTrip()
            }
            model.tripStatus.toLowerCase() == TRIP_STATUS_REJECTED -> {
                onTripRejected()
            }
            model.tripStatus.toLowerCase() == TRIP_STATUS_WAITING -> {
                onTripAccepted()
            }
            model.tripStatus.toLowerCase() == TRIP_STATUS_RUNNING -> {

                // When the bus is available the tour includes a mid-trip stop and restart, so
                // after pick-up the next step is the mid stop. The else branch skips both and goes
                // straight to the destination.
                if (model.bus_availability) {

                    //set running trip model object from trip
                    setRunningTripModel(model)


                    // This compares the tour status exactly, while the when below lowercases it
                    // first. Location updates start for every tour status except the mid stop.
                    if (model.tourStatus != TRIP_TOUR_MID_STOP){
                        //Start location update service if driver don't come to mid trip stop
                        startLocationUpdateService()
                    }

                    when(model.tourStatus.toLowerCase()) {
                        TRIP_TOUR_STARTED -> showReachedToCustomerButton()
                        TRIP_TOUR_ARRIVED_TO_CUSTOMER -> showCustomerPickUpButton()
                        TRIP_TOUR_PICKED_UP_CUSTOMER -> showMidTripStopButton()
                        TRIP_TOUR_MID_STOP -> showMidTripStartButton()
                        TRIP_TOUR_MID_START -> showReachedDestinationButton()
                        TRIP_TOUR_REACHED_AT_DESTINATION -> showBackToGarageButton()
                        TRIP_TOUR_BACK_TO_GARAGE -> showReachedAtGarageButton()
                        TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompleteButton()
                        else -> hideAllTripConductButton() }
                } else {
                    //set running trip model object from trip
                    setRunningTripModel(model)

                    //Start location update service
                    startLocationUpdateService()

                    // Without bus availability, location updates always start and there is no
                    // mid-stop step.
                    when(model.tourStatus.toLowerCase()) {
                        TRIP_TOUR_STARTED -> showReachedToCustomerButton()
                        TRIP_TOUR_ARRIVED_TO_CUSTOMER -> showCustomerPickUpButton()
                        TRIP_TOUR_PICKED_UP_CUSTOMER -> showReachedDestinationButton()
                        TRIP_TOUR_REACHED_AT_DESTINATION -> showBackToGarageButton()
                        TRIP_TOUR_BACK_TO_GARAGE -> showReachedAtGarageButton()
                        TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompleteButton()
                        else -> hideAllTripConductButton() }
                }

                tv_assignment_details_status.text = getResourceText(R.string.running)
            }
            model.tripStatus.toLowerCase() == TRIP_STATUS_CLOSED -> {

                // A closed trip counts as completed only at the garage and as aborted only when
                // aborted. Any other tour status is shown as cancelled.
                when {
                    model.tourStatus.toLowerCase() == TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompleteButton()
                    model.tourStatus.toLowerCase() == TRIP_TOUR_ABORTED -> showTripAbortedButton()
                    else -> {
                        hideAllTripConductButton()
                        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
                        tv_assignment_details_status.text = getResourceText(R.string.cancelled)
                    }
                }

            }


        }

        if(model.attachedFile1)
            layout_assignment_attached_1.visibility=View.VISIBLE
        else
            layout_assignment_attached_1.visibility=View.GONE
        if(model.attachedFile2)
            layout_assignment_attached_2.visibility=View.VISIBLE
        else
            layout_assignment_attached_2.visibility=View.GONE

        // A new adapter is built on every call, with planned and mid-trip times preformatted as
        // hour and minutes.
        val viaPointListAdapter = ViaPointListAdapter(this, model.bus_availability, model.viaPointList,
                getStringFromDate(model.plannedStartArrivalTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedStartDepartureTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedEndArrivalTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedEndDepartureTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.stop_mid_trip_time, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.restart_mid_trip_time, TIME_PATTERN_HOUR_MINUTES), this)
        rv_via_point_list.adapter = viaPointListAdapter


        // A click listener is attached only when there is a sign to show.
        if (model.sign.isEmpty()) {
            tv_assignment_details_sign.visibility = View.GONE
        } else {
            tv_assignment_details_sign.onClick {
                showSign()
            }
        }

        // The trip type is compared case-insensitively, so "Airport" also shows the flight fields.
        if (model.tripType.toLowerCase() == "airport") {
            tv_assignment_details_flight.text = model.fligt
            tv_assignment_details_flight_title.visibility = View.VISIBLE
            tv_assignment_details_flight.visibility = View.VISIBLE
        } else {
            tv_assignment_details_flight_title.visibility = View.GONE
            tv_assignment_details_flight.visibility = View.GONE
        }

        // If the map is not ready yet, the path is not drawn here.
        if (googleMap != null) {
            drawViaPointPathOnMap()
        }

        checkAlarm()

        tv_assignment_details_flight_title.onClick {
            showFlightDetails()
        }

        tv_assignment_details_flight.onClick {
            showFlightDetails()
        }

    }


}
