/*
 * Drives the detail screen of one normal trip: onCreate wires the views and asks the presenter for
 * the trip by tripId, and the presenter answers through the view methods here, chiefly
 * displayDetails, which fills the fields and picks the visible step buttons from tripStatus and
 * tourStatus. Each step button usually asks for confirmation and then hands the click to a helper
 * along with clickScope. A step reaches the server through requestTripAction and
 * processTripAction, which attach the device location or, failing that, a stored or garage
 * position. The model field is the shared state: displayDetails replaces it, click handlers read
 * it at click time, and the show…Button methods change its tripStatus on the device. Map and
 * details can arrive in either order, since onMapReady and displayDetails both call
 * drawViaPointPathOnMap; attachments, the signature, phone calls, deviations and a PDF export of
 * the page sit alongside.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.afollestad.materialdialogs.MaterialDialog
import com.github.florent37.runtimepermission.PermissionResult
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.github.florent37.runtimepermission.rx.RxPermissions
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.itextpdf.text.Document
import com.itextpdf.text.Image
import com.itextpdf.text.pdf.PdfWriter
import com.orhanobut.logger.Logger
import com.transitionseverywhere.Slide
import com.transitionseverywhere.TransitionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_assignment_details.*
import kotlinx.android.synthetic.main.activity_assignment_details_normal.*
import kotlinx.coroutines.MainScope
import me.grantland.widget.AutofitTextView
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.ConfirmationDialog
import no.evverio.teq.customViews.MyMapView
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.customViews.WarningDialog
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.addDeviation.AddDeviationDialog
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment
import no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection.SelectViaPointAdapter
import no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection.SelectViaPointDialog
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.ServiceTools
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_STATUS_COMPLETED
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
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread

/**
 * Shows a normal assignment's details and map, and the buttons that move the trip through its steps.
 */
class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView, OnMapReadyCallback,
        ViaPointListAdapter.ViaPointListener {

    /**
     * Filled by activityComponent.inject in onCreate, which must run before presenter.attachView
     * and before any presenter call, or this lateinit throws on first access.
     */
    @Inject
    lateinit var presenter: NormalAssignmentPresenter<NormalAssignmentMvpView>

    /**
     * Starts as an empty default model, so everything that runs before the presenter answers reads
     * defaults: hideAllTripConductButton in onCreate and drawViaPointPathOnMap from an early
     * onMapReady. displayDetails later replaces the whole object rather than updating its fields.
     */
    var model: AssignmentDetailsModel = AssignmentDetailsModel()
    var startUpData = StartUpModel()

    /**
     * Stays null until onMapReady, and every use goes through ?. so map work requested earlier is
     * simply skipped; displayDetails then relies on onMapReady to draw the path.
     */
    var googleMap: GoogleMap? = null
    private lateinit var mapFragment: SupportMapFragment

     /**
      * Created in onMapReady at the map's starting point; requestLocationMarkerUpdate only moves
      * it and never creates it, so it stays null, and nothing moves, until the map is ready.
      */
     var myLocationMarker: Marker? = null
    /**
     * Built once by requestLocationMarkerUpdate and disposed in onDestroy; because its null check
     * guards both creation and subscription, later calls neither subscribe again nor replay the
     * stored-position fallback.
     */
    private var myLocationMarkerObserver: DisposableObserver<Location>? = null

    /**
     * Handed to the click handlers: their background work answers back to it (weakly held there),
     * so it lives as long as the screen.
     */
    private val clickScope = MainScope()

    /**
     * The order in onCreate matters: injection and attachView come before the presenter is used,
     * and setContentView must come before hideAllTripConductButton and the click wiring, because
     * they reach the layout's views through the synthetic view properties.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_assignment_details)
        isRequireRefresh = true
        // Runs before any details exist: it hides every step button, sets the status text from the
        // default model's tripStatus, and attaches the accept, reject and abort listeners that
        // later displayDetails passes reuse.
        hideAllTripConductButton()


        iv_back_navigation.onClick {
            finish()
        }

        // Only logs whether LocationPushService is running; nothing on screen changes.
        service_check.onClick { checkService() }

        tv_assignment_details_show_actual_time.onClick {
            showActualTime()
        }

        tv_assignment_details_show_planned_time.onClick {
            showPlannedTime()
        }

        // The map loads asynchronously: getMapAsync calls onMapReady later, so googleMap stays
        // null until then.
        mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment

        mapFragment.getMapAsync(this)

        (supportFragmentManager.findFragmentById(R.id.map) as MyMapView).mListener = object : MyMapView.OnTouchListener {
            // The map fragment is read again as MyMapView to get its touch hook; on a touch the
            // outer scroll view is told not to intercept, so dragging inside the map pans the map
            // instead of scrolling the page.
            override fun onTouch() =
                    sv_of_details_activity.requestDisallowInterceptTouchEvent(true)
        }

        with(rv_via_point_list) {
            layoutManager = LinearLayoutManager(this@AssignmentDetailsNormalActivity)
        }

        with(rv_via_point_list) {
            // Nested scrolling is turned off so the via-point list scrolls as part of the outer
            // page instead of inside its own small viewport.
            isNestedScrollingEnabled = false
        }


        // The number is passed on as the attachment sequence; the presenter is asked with tripName
        // and answers through displayAttachFile.
        layout_assignment_attached_1.onClick {
            displayAttachedFile(1)
        }

        layout_assignment_attached_2.onClick {
            displayAttachedFile(2)
        }

        tv_go_to_google_map.onClick {
            openMapWithDirection()
        }
        // Sent before the PDF and deviation listeners are wired, which is fine because those
        // handlers read model only when clicked; the answer arrives through displayDetails.
        presenter.requestForAssignmentDetails(tripId)

        tv_assignment_details_pdf.onClick {
            // A new PdfButtonClick is built for each click and given the activity, the coroutine
            // scope of the click and the clicked view.
            PdfButtonClick(this@AssignmentDetailsNormalActivity)(this, it)
        }

        tv_add_deviation.onClick {
            // Deviations can be added in any status except pending (compared in lower case); the
            // presenter returns the category list through showAddDeviationDialog.
            if (model.tripStatus.toLowerCase() != TRIP_STATUS_PENDING) {
                presenter.requestForDeviationCategory()
            }
        }


        with(layout_normal_assignment_footer) {
            //footer layout click handler

            findViewById<LinearLayout>(R.id.footer_layout_assignment).onClick { }

            // The other footer tabs leave this screen for the home screen, each opening the tab
            // given by its AppHelper constant.
            findViewById<LinearLayout>(R.id.footer_layout_time_sheet).onClick {
                redirectHomeActivity(AppHelper.TIME_SHEET_TAB)
            }

            findViewById<LinearLayout>(R.id.footer_layout_handbook).onClick {
                redirectHomeActivity(AppHelper.HAND_BOOOK_TAB)
            }

            findViewById<LinearLayout>(R.id.footer_layout_news).onClick {
                redirectHomeActivity(AppHelper.NEWS_TAB)
            }

            // Tints the assignment tab's icon and label in text_blue to mark it as the selected
            // tab.
            var color = ContextCompat.getColor(this@AssignmentDetailsNormalActivity, R.color.text_blue)
            findViewById<ImageView>(R.id.iv_footer_assignment).setColorFilter(color)
            findViewById<AutofitTextView>(R.id.tv_footer_assignment).setTextColor(color)

        }

        try {
            // Location permission is asked for at every creation; the granted case is handled by
            // LocationPermissionAccepted, and the declined case below switches the screen to
            // stored positions. Any exception thrown by the request itself is logged and the
            // screen carries on.
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    acceptedblock = LocationPermissionAccepted(this)).onDeclined {
                        Logger.e("Location permission denied:  " + it.denied)
                        // With this false, processTripAction sends steps with the stored last
                        // position or the garage position, and requestLocationMarkerUpdate places
                        // the marker once instead of following the phone.
                        hasLocationPermistion = false
                        AppHelper.locationEnable = false
                        showErrorMessage("Location permission denied")
                    }
        } catch (e: Exception) {
            Logger.e("Permission Error:  " + e.message)
        }
    }


    fun checkService() {
        // Diagnostic only: the result goes to the log.
        if (ServiceTools.isServiceRunning(context, LocationPushService::class.java))
            Logger.d("Service Runnings")
        else
            Logger.d("Service Stop")
    }

    override val tripName: String get() {
        // Falls back to an empty name when the intent has no extras or the lookup throws;
        // displayAttachedFile sends this name to the presenter.
        return try {
            val extras = intent.extras
            extras?.getString(AppHelper.TRIP_NAME) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // A deep link carries the trip id in its path after "normal/"; otherwise it comes from the extras.
    override val tripId: Int get() {
        if (intent.data != null) {
            val tripId = intent.data.toString().substringBefore('?').substringBefore('#')
            // Skips the seven characters of "normal/" and removes every slash, so ".../normal/42/"
            // and ".../normal/42?x=1" yield 42. Any other non-digit left in the path gives 0.
            return (tripId.substring(
                    tripId
                            .indexOf("normal/", 0) + 7, tripId
                            .length))
                    .replace("/", "")
                    .toIntOrNull() ?: 0
        } else {
            val extras = intent.extras
            // A missing extras bundle or a missing key both give 0.
            return extras?.getInt(AppHelper.TRIP_ID) ?: 0
        }
    }

    private fun setGarageLocationOnMap(latLng: LatLng, markerTitle: String) {
        // Each call adds one more marker, so repeated taps on the garage row stack markers at the
        // same spot; the camera zooms to level 13 on it.
        googleMap?.addMarker(MarkerOptions().position(latLng).title(markerTitle))
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
    }



    /**
     * Show details on the UI from the AssignmentDetailsModel
     *
     * @param detailsModel - Data model of the trip
     */
    override fun displayDetails(detailsModel: AssignmentDetailsModel) {
        // The model is replaced before anything else, so the views set below and every click
        // handler that reads model at click time see this trip; a few handlers read detailsModel
        // instead, which holds the same object.
        this.model = detailsModel

        //garage details
        tv_via_point_address.text = if (TextUtils.isEmpty(model.garage_name)) {
            model.garage_location.toString()
        } else model.garage_name + ", " + model.garage_location

        tv_via_point_title.text = getResourceText(R.string.withdrawal)
        tv_via_point_arrive.text = getStringFromDate(detailsModel.withdrawal_datetime, TIME_PATTERN_HOUR_MINUTES)

        layout_column_1.onClick {
            // A zero latitude or longitude counts as no garage position and the tap does nothing;
            // for example lat 0.0 with lng 10.0 is skipped.
            if (detailsModel.garage_lat != 0.0 && detailsModel.garage_long != 0.0)
                setGarageLocationOnMap(LatLng(detailsModel.garage_lat, detailsModel.garage_long), detailsModel.garage_name)
        }

        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so
        // model.color must hold a colour string such as "#RRGGBB" for this screen to build.
        iv_assignment_status.setColorFilter(Color.parseColor(model.color))
        tv_assignment_details_trip_status.setTextColor(Color.parseColor(model.color))
        view_assignment_details_status_color.setBackgroundColor(Color.parseColor(model.color))


        // The pattern puts day and month before the hour-minute pattern; for the 5th of March the
        // text starts "5/3 ".
        tv_assignment_time_withdraw.text = getStringFromDate(model.dateTimeWithdraw, "d/M "+TIME_PATTERN_HOUR_MINUTES)
        tv_assignment_details_time_delivery.text = getStringFromDate(model.plannedEndDepartureTime, "d/M "+TIME_PATTERN_HOUR_MINUTES)


        tv_assignment_details_bus_number.text= model.vehicleName
        tv_assignment_details_customer.text = model.customerName
        tv_assignment_details_customer_name.text = model.pocName
        // Mobile and phone are each shown only when non-empty. A mobile adds a comma after the
        // contact name, and the phone text starts with ", ", so name Ola, mobile 111 and phone 222
        // read "Ola, 111, 222".
        if (model.pocMobile.isNotEmpty()) {
            tv_assignment_details_customer_mobile.visibility = View.VISIBLE
            tv_assignment_details_customer_mobile.text = " "+ model.pocMobile
            // The number is read from model when tapped; makePhoneCall asks for the call
            // permission each time.
            tv_assignment_details_customer_mobile.onClick { makePhoneCall(model.pocMobile) }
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
        // Joins the count and the localized word with a space, so 12 passengers shows "12 "
        // followed by the pax string.
        tv_assignment_details_pax.text = model.pax.toString() + " " + paxText
        tv_assignment_details_trip.text = model.name

        // A driver comment is shown in red with a button that opens it in full in a WarningDialog;
        // with none, the placeholder is shown in black and that button is hidden.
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

        // Only shows the sign view; the check below after the adapter hides it for an empty sign
        // and otherwise wires its click to showSign.
        if (model.sign.isNotEmpty())
            tv_assignment_details_sign.visibility = View.VISIBLE

        // Times are refreshed first and the planned tab is then selected; showPlannedTime does
        // nothing when that tab is already visible, so a repeat displayDetails does not replay the
        // slide.
        refreshTripStepTimes()
        showPlannedTime()

        // The button set comes from the lower-cased tripStatus; a status that matches none of
        // these branches leaves the step buttons as the last call left them, which on first load
        // means all hidden from onCreate.
        when {
            // Pending is the only state that shows accept and reject together, below the
            // wait-for-confirmation text.
            model.tripStatus.toLowerCase() == TRIP_STATUS_PENDING -> {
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

                // bus_availability selects which sequence of steps applies. With it, picked-up
                // leads to the mid-trip stop and then the mid-trip start before
                // reached-destination; without it, picked-up leads straight to
                // reached-destination. For example tourStatus picked-up shows the mid-stop button
                // in the first case and the reached-destination button in the second.
                if (model.bus_availability) {

                    //set running trip model object from trip
                    runningTripModel = model


                    // While the tour is stopped mid-trip the location service is not started here;
                    // startLocationUpdateService itself does nothing when the service already
                    // runs.
                    if (model.tourStatus != TRIP_TOUR_MID_STOP){
                        //Start location update service if driver don't come to mid trip stop
                        startLocationUpdateService()
                    }

                    // Each tour state shows the button for the step that follows it; an
                    // unrecognised tourStatus hides every step button.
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
                    runningTripModel = model

                    //Start location update service
                    startLocationUpdateService()

                    // Same mapping without the mid-trip stop and start, so a tour already at a
                    // mid-trip state falls to the else branch and hides every button.
                    when(model.tourStatus.toLowerCase()) {
                        TRIP_TOUR_STARTED -> showReachedToCustomerButton()
                        TRIP_TOUR_ARRIVED_TO_CUSTOMER -> showCustomerPickUpButton()
                        TRIP_TOUR_PICKED_UP_CUSTOMER -> showReachedDestinationButton()
                        TRIP_TOUR_REACHED_AT_DESTINATION -> showBackToGarageButton()
                        TRIP_TOUR_BACK_TO_GARAGE -> showReachedAtGarageButton()
                        TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompleteButton()
                        else -> hideAllTripConductButton() }
                }

                // The status label reads running whichever sequence applies.
                tv_assignment_details_status.text = getResourceText(R.string.running)
            }
            // For a closed trip only a tour that reached the garage counts as complete and an
            // aborted tour shows the abort text; any other closed tour shows the rejected message
            // with a cancelled label.
            model.tripStatus.toLowerCase() == TRIP_STATUS_CLOSED -> {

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

        // Each attachment row is shown only when its flag is set, so the rows wired in onCreate
        // can only be tapped for files that exist.
        if(model.attachedFile1)
            layout_assignment_attached_1.visibility=View.VISIBLE
        else
            layout_assignment_attached_1.visibility=View.GONE
        if(model.attachedFile2)
            layout_assignment_attached_2.visibility=View.VISIBLE
        else
            layout_assignment_attached_2.visibility=View.GONE

        // A new adapter is built on every call with the via points and the planned start, end and
        // mid-trip times in hour-minute form; this activity is its listener, so a tap on a row
        // reaches onViaPointClick.
        val viaPointListAdapter = ViaPointListAdapter(this, model.bus_availability, model.viaPointList,
                getStringFromDate(model.plannedStartArrivalTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedStartDepartureTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedEndArrivalTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.plannedEndDepartureTime, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.stop_mid_trip_time, TIME_PATTERN_HOUR_MINUTES),
                getStringFromDate(model.restart_mid_trip_time, TIME_PATTERN_HOUR_MINUTES), this)
        rv_via_point_list.adapter = viaPointListAdapter


        if (model.sign.isEmpty()) {
            tv_assignment_details_sign.visibility = View.GONE
        } else {
            tv_assignment_details_sign.onClick {
                showSign()
            }
        }

        // The flight row appears only for trip type airport, in any case; its click listeners
        // below are set either way but the views are gone for other types.
        if (model.tripType.toLowerCase() == "airport") {
            tv_assignment_details_flight.text = model.fligt
            tv_assignment_details_flight_title.visibility = View.VISIBLE
            tv_assignment_details_flight.visibility = View.VISIBLE
        } else {
            tv_assignment_details_flight_title.visibility = View.GONE
            tv_assignment_details_flight.visibility = View.GONE
        }

        // Covers the case where the map was ready before the details; in the other order
        // onMapReady draws the path itself.
        if (googleMap != null) {
            drawViaPointPathOnMap()
        }

        // Runs after the status text is set so its colour matches the final status and alarm type.
        checkAlarm()

        // Both the flight title and the flight number open FlightDetailsFragment for model.fligt.
        tv_assignment_details_flight_title.onClick {
            showFlightDetails()
        }

        tv_assignment_details_flight.onClick {
            showFlightDetails()
        }

    }


    private fun showFlightDetails() {
        FlightDetailsFragment.Builder()
            .setFlightNumber(model.fligt)
            .build()
            .show(supportFragmentManager, "flight-details")
    }

    private fun showRemainingTimeToStartTrip() {
        // Puts model.status as sent into the status label, replacing whatever it held.
        findViewById<AutofitTextView>(R.id.tv_assignment_details_status).text = model.status
    }

    /**
     * set trip and stop times time in form
     */
    private fun refreshTripStepTimes() {
        // The mid-trip stop and restart rows, planned and actual, exist only for trips with
        // bus_availability; each time is shown twice, as a date with day, month, four-digit year
        // and short weekday and as hour and minute.
        if (model.bus_availability) {

            findViewById<LinearLayout>(R.id.busAvailibityPlannedLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.busAvailibityActualLayout).visibility = View.VISIBLE

            getStringFromDate(model.stop_mid_trip_time, TIME_PATTERN_HOUR_MINUTES).also {
                findViewById<TextView>(R.id.tv_planned_stop_trip_time).text = it
            }
            getStringFromDate(model.stop_mid_trip_time, "dd.MM.yyyy EEE").also {
                findViewById<TextView>(R.id.tv_planned_stop_trip_date).text = it
            }

            getStringFromDate(model.restart_mid_trip_time, TIME_PATTERN_HOUR_MINUTES).also {
                findViewById<TextView>(R.id.tv_planned_restart_trip_time).text = it
            }
            getStringFromDate(model.restart_mid_trip_time, "dd.MM.yyyy EEE").also {
                findViewById<TextView>(R.id.tv_planned_restart_trip_date).text = it
            }

            getStringFromDate(model.actual_stop_mid_trip_time, TIME_PATTERN_HOUR_MINUTES).also {
                findViewById<TextView>(R.id.tv_actual_stop_trip_time).text = it
            }
            getStringFromDate(model.actual_stop_mid_trip_time, "dd.MM.yyyy EEE").also {
                findViewById<TextView>(R.id.tv_actual_stop_trip_date).text = it
            }

            getStringFromDate(model.actual_restart_mid_trip_time, TIME_PATTERN_HOUR_MINUTES).also {
                findViewById<TextView>(R.id.tv_actual_restart_trip_time).text = it
            }
            getStringFromDate(model.actual_restart_mid_trip_time, "dd.MM.yyyy EEE").also {
                findViewById<TextView>(R.id.tv_actual_restart_trip_date).text = it
            }

        } else {
            findViewById<LinearLayout>(R.id.busAvailibityPlannedLayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.busAvailibityActualLayout).visibility = View.GONE
        }

        // The withdrawal, start, end and delivery rows are filled for every trip whatever
        // bus_availability says.
        getStringFromDate(
            model.plannedWithdrawalTime,
            "dd.MM.yyyy EEE"
        ).also {
            findViewById<TextView>(R.id.tv_planned_withdraw_date).text = it
        }
        getStringFromDate(
            model.plannedWithdrawalTime,
            TIME_PATTERN_HOUR_MINUTES
        ).also {
            findViewById<TextView>(R.id.tv_planned_withdraw_time).text = it
        }
        getStringFromDate(model.plannedStartArrivalTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_planned_start_arrive_date).text = it
        }
        getStringFromDate(model.plannedStartArrivalTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_planned_start_arrive_time).text = it
        }
        getStringFromDate(model.plannedStartDepartureTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_planned_start_departure_date).text = it
        }
        getStringFromDate(model.plannedStartDepartureTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_planned_start_departure_time).text = it
        }
        getStringFromDate(model.plannedEndArrivalTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_planned_end_arrive_date).text = it
        }
        getStringFromDate(model.plannedEndArrivalTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_planned_end_arrive_time).text = it
        }
        getStringFromDate(model.plannedEndDepartureTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_planned_end_departure_date).text = it
        }
        getStringFromDate(model.plannedEndDepartureTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_planned_end_departure_time).text = it
        }
        getStringFromDate(model.plannedDeliverTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_planned_deliver_date).text = it
        }
        getStringFromDate(model.plannedDeliverTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_planned_deliver_time).text = it
        }

        // The actual rows use the same formats; what an unset actual time shows depends on
        // getStringFromDate.
        getStringFromDate(model.actualWithdrawalTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_withdraw_date).text = it
        }
        getStringFromDate(model.actualWithdrawalTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_withdraw_time).text = it
        }
        getStringFromDate(model.actualStartArrivalTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_start_arrive_date).text = it
        }
        getStringFromDate(model.actualStartArrivalTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_start_arrive_time).text = it
        }
        getStringFromDate(model.actualStartDepartureTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_start_departure_date).text = it
        }
        getStringFromDate(model.actualStartDepartureTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_start_departure_time).text = it
        }
        getStringFromDate(model.actualEndArrivalTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_end_arrive_date).text = it
        }
        getStringFromDate(model.actualEndArrivalTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_end_arrive_time).text = it
        }
        getStringFromDate(model.actualEndDepartureTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_end_departure_date).text = it
        }
        getStringFromDate(model.actualEndDepartureTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_end_departure_time).text = it
        }
        getStringFromDate(model.actualDeliverTime, "dd.MM.yyyy EEE").also {
            findViewById<TextView>(R.id.tv_actual_deliver_date).text = it
        }
        getStringFromDate(model.actualDeliverTime, TIME_PATTERN_HOUR_MINUTES).also {
            findViewById<TextView>(R.id.tv_actual_deliver_time).text = it
        }
    }

    /**
     * show planned time layout
     */
    override fun showPlannedTime() {

        // The guard makes a repeat call a no-op, so no transition runs when the planned tab is
        // already visible.
        if (findViewById<LinearLayout>(R.id.layout_planned_time).visibility != View.VISIBLE) {

            // Despite the variable names, the tab being selected gets the tab_hover_blue
            // background and the other tab gets text_blue.
            var bgColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.tab_hover_blue
            )
            var textColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.text_blue
            )

            findViewById<TextView>(R.id.tv_assignment_details_show_planned_time).setBackgroundColor(bgColorActualTime)
            findViewById<TextView>(R.id.tv_assignment_details_show_actual_time).setBackgroundColor(textColorActualTime)

            // The delayed transition has to begin before the visibility changes so that the change
            // is animated as a slide from the left.
            TransitionManager.beginDelayedTransition(
                findViewById<LinearLayout>(R.id.layout_planned_time),
                Slide(Gravity.LEFT)
            )

            findViewById<LinearLayout>(R.id.layout_planned_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_actual_time).visibility = View.GONE
        }


    }


    /**
     * show actual time layout
     */
    override fun showActualTime() {

        // Mirror of showPlannedTime: the guard skips a repeat, the actual tab takes
        // tab_hover_blue, and the actual layout slides in from the right.
        if (findViewById<LinearLayout>(R.id.layout_actual_time).visibility != View.VISIBLE) {

            var bgColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.tab_hover_blue
            )
            var textColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.text_blue
            )

            findViewById<TextView>(R.id.tv_assignment_details_show_actual_time).setBackgroundColor(bgColorActualTime)
            findViewById<TextView>(R.id.tv_assignment_details_show_planned_time).setBackgroundColor(textColorActualTime)


            // Must come before the visibility swap below, or the swap happens without animation.
            TransitionManager.beginDelayedTransition(
                findViewById<LinearLayout>(R.id.layout_actual_time),
                Slide(Gravity.RIGHT)
            )

            findViewById<LinearLayout>(R.id.layout_actual_time).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.layout_planned_time).visibility = View.GONE
        }
    }



    /**
     * show warning as a toast
     */
    override fun showWarningDialog() {
        // Only a toast; the two-argument showWarningDialog used in showAlartForTripUPdate is a
        // separate overload.
        showToast("show warning dialog")
    }



    private fun requestLocationMarkerUpdate() {
    Logger.d("My location update in map")
    // The whole body runs on the first call only; drawViaPointPathOnMap calls this each time a
    // running trip is drawn, and later calls find the observer already set and return.
    if (myLocationMarkerObserver == null) {
        myLocationMarkerObserver = object : DisposableObserver<Location>() {
            // Updates arrive on the main thread through observeOn, and each one moves the existing
            // marker and the camera, without changing zoom, only when both the map and the marker
            // exist.
            override fun onNext(location: Location) {
            val liveLocation = LatLng(location.latitude, location.longitude)
            googleMap?.also {
                myLocationMarker?.apply {
                    position = liveLocation
                    googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLng(liveLocation)
                    )
                }
            }
            }

            override fun onError(throwable: Throwable) {
            Logger.e("Error:  " + throwable.message)
            }

            override fun onComplete() {

            }
        }

        myLocationMarkerObserver?.also {
            // With permission the marker follows the phone: updates come from LocationHandler,
            // requested on the io scheduler and delivered on the main thread.
            if (hasLocationPermistion)
                LocationHandler.getInstance().requestLocationUpdate()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it)
            else {
                // without location permission, fall back to the last stored GPS position
                val liveLocation = LatLng(
                    PersistData.getStringData(this, AppHelper.gpsLastLat).toDoubleOrNull() ?: model.garage_lat,
                    PersistData.getStringData(this, AppHelper.gpsLastLng).toDoubleOrNull() ?: model.garage_long
                )

                // The marker is placed once and does not move again; each coordinate falls back to
                // the garage on its own, so a stored latitude that parses with a longitude that
                // does not gives that latitude with garage_long.
                googleMap?.also {
                    myLocationMarker?.apply {
                        position = liveLocation
                        googleMap?.moveCamera(
                            CameraUpdateFactory.newLatLng(liveLocation)
                        )
                    }
                }
            }
        }

    }

}

    override fun drawViaPointPathOnMap() {
        // A running trip shows the moving location marker instead of a path; any other status
        // draws one polyline through the via points in list order, blue, 8 pixels wide and
        // geodesic.
        if (model.tripStatus.toLowerCase() == TRIP_STATUS_RUNNING.toLowerCase())
            requestLocationMarkerUpdate()
        else {
            Logger.d("My location update in map  ===  NOT")
            // The coordinates are taken from model on the calling thread before doAsync, so the
            // background block works on this copy even if model is replaced meanwhile.
            val coordinates = (0 until model.viaPointList.size).map { model.viaPointList[it] }
                    .map { LatLng(it.latitude, it.longitude) }
            // Each call adds another polyline without removing earlier ones, so every redraw for a
            // non-running trip adds one more line on top of the last.
            doAsync {
                val tripPath = PolylineOptions()
                        .addAll(
                                coordinates
                        )
                        .width(8f)
                        .color(Color.BLUE)
                        .geodesic(true)
                // it is the activity, held weakly by doAsync, and uiThread skips the block when
                // the activity is gone, so a closed screen gets no polyline.
                uiThread { it.googleMap?.addPolyline(tripPath) }
            }
        }
    }

    override fun openMapWithDirection() {
        // The first matching branch wins and statuses are compared exactly, without lower-casing.
        // Waiting or pending trips, and tours that are started or at the customer, navigate to the
        // first via point; running trips and later tour states go to the missionPointD
        // coordinates; anything else picks an intermediate via point.
        if (model.tripStatus == TRIP_STATUS_WAITING || model.tripStatus == TRIP_STATUS_PENDING || model.tourStatus == TRIP_TOUR_STARTED || model.tourStatus == TRIP_TOUR_ARRIVED_TO_CUSTOMER) {
            // A google.navigation URI with q=latitude,longitude opens turn-by-turn navigation to
            // that point; viaPointList must not be empty here.
            val uri = Uri.parse("google.navigation:q=${model.viaPointList[0].latitude},${model.viaPointList[0].longitude}")
            openMap(uri)
        } else if (model.tripStatus == TRIP_STATUS_RUNNING || model.tourStatus == TRIP_TOUR_REACHED_AT_DESTINATION || model.tourStatus == TRIP_TOUR_BACK_TO_GARAGE || model.tourStatus == TRIP_TOUR_REACHED_AT_GARAGE || model.tripStatus == TRIP_STATUS_COMPLETED) {
            val uri = Uri.parse("google.navigation:q=${model.missionPointDLat},${model.missionPointDLng}")
            openMap(uri)
        } else {
            // The dialog offers every via point except the first and the last; with four points
            // subList(1, 3) offers the second and third. With exactly two points the second one is
            // used directly.
            if (model.viaPointList.size > 2) {
                val dialog = SelectViaPointDialog()
                dialog.viaPointList = model.viaPointList.subList(1, model.viaPointList.size - 1)
                dialog.listener = object : SelectViaPointAdapter.SelectViaPointCallBacks {
                    override fun onViaPointSelect(selectedViaPointModel: ViaPointModel) {
                        val uri = Uri.parse("google.navigation:q=${selectedViaPointModel.latitude},${selectedViaPointModel.longitude}")
                        openMap(uri)
                        dialog.dismiss()
                    }
                }
                dialog.show(supportFragmentManager, "select_via_point")
            } else {
                val uri = Uri.parse("google.navigation:q=${model.viaPointList[1].latitude},${model.viaPointList[1].longitude}")
                openMap(uri)
            }
        }
    }

    fun openMap(directionUri: Uri) {
        val mapIntent = Intent(Intent.ACTION_VIEW, directionUri)
        // The intent is pinned to the Google Maps app package; if no activity resolves, a toast is
        // shown instead of opening anything.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(packageManager) != null) {
            startActivity(mapIntent)
        } else {
            showToast(getResourceText(R.string.message_map_not_found))
        }
    }


    override fun focusMarkerOnMap(position: Int) {
        // position is the adapter row index and must be within viaPointList; the camera zooms to
        // level 13 on that point.
        val coordinate = LatLng(model.viaPointList[position].latitude, model.viaPointList[position].longitude)
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 13f))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map starts at the fixed point dhaka at zoom 13, with the location marker placed
        // there until requestLocationMarkerUpdate moves it.
        this.googleMap = googleMap
        val dhaka = LatLng(23.81, 90.41)
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dhaka, 13f))
        val settings = googleMap.uiSettings
        // This only turns on the button in the map's UI settings; the marker is managed by this
        // activity itself.
        settings.isMyLocationButtonEnabled = true
        myLocationMarker = googleMap.addMarker(MarkerOptions().position(dhaka))
        // If details have not arrived yet, the default model has no via points and no running
        // status, so an empty polyline is added and displayDetails draws again later.
        drawViaPointPathOnMap()
    }


    override fun onViaPointClick(position: Int) {
        focusMarkerOnMap(position)
    }


    override fun displayAttachedFile(sequence: Int) {
        // The trip is identified by tripName from the intent, not by tripId; the presenter answers
        // through displayAttachFile.
        presenter.requestForAttachedFile(tripName,sequence)
    }

    override fun showSign() {
        val intent = Intent(this, DisplayAttachedFileActivity::class.java)
        // The sign is passed as a string extra together with the attached_type "sign" to
        // DisplayAttachedFileActivity.
        intent.putExtra("attached_type", "sign")
        intent.putExtra("sign", model.sign)
        startActivity(intent)
    }


    override fun startLocationUpdateService() {
        try {
            // Starting is skipped when LocationPushService already runs, so repeated
            // displayDetails calls do not start it twice; any exception is only logged.
            if (!ServiceTools.isServiceRunning(context, LocationPushService::class.java))
                startService(Intent(baseContext, LocationPushService::class.java))

        } catch (e: Exception) {
            Logger.e("Location service start Error:  ${e.message}")
        }
    }

    override fun stopLocationUpdateService() {
        try {
            // Stops the service unconditionally; any exception is logged and ignored.
            stopService(Intent(baseContext, LocationPushService::class.java))

        } catch (e: Exception) {
            Logger.e("Stop location serive Error:  ${e.message}")
        }
    }

    override fun onTripAccepted() {
        // An accepted trip shows only the start button.
        showTripStartButton()
    }

    override fun onTripRejected() {
        // Hides every button and shows the rejected message; the status label takes model.status.
        hideAllTripConductButton()
        showRemainingTimeToStartTrip()
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
    }

    override fun hideAllTripConductButton() {
        // Hides all thirteen step views; every show…Button method calls this first, so after one
        // of them only its own buttons are visible.
        tv_assignment_details_trip_mid_stop.visibility = View.GONE
        tv_assignment_details_trip_reject.visibility = View.GONE
        tv_assignment_details_trip_accept.visibility = View.GONE
        tv_assignment_details_trip_start.visibility = View.GONE
        tv_assignment_details_trip_mid_start.visibility = View.GONE
        tv_arrive_to_customer.visibility = View.GONE
        tv_customer_picked_up.visibility = View.GONE
        tv_reached_destination.visibility = View.GONE
        tv_customer_drop_off.visibility = View.GONE
        tv_start_new_trip.visibility = View.GONE
        tv_back_to_garage.visibility = View.GONE
        tv_reached_at_garage.visibility = View.GONE
        tv_assignment_details_trip_abort.visibility = View.GONE
        // The raw tripStatus is a placeholder text; each caller sets its own message afterwards.
        tv_assignment_details_trip_status.text = model.tripStatus

        // The accept, reject and abort handlers are set again on every call; each onClick replaces
        // the previous listener, so a click still runs a single handler.
        tv_assignment_details_trip_accept.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_accept))
                    .positiveText(getResourceText(R.string.ok))
                    .positiveColorRes(R.color.colorAccent)
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        // After confirmation the click is handed to tripAcceptButtonClick with
                        // clickScope and the accept view.
                        tripAcceptButtonClick(clickScope, tv_assignment_details_trip_accept)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()

        }
        tv_assignment_details_trip_reject.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_reject))
                    .positiveText(getResourceText(R.string.ok))
                    .positiveColorRes(R.color.colorAccent)
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        // OK here does not reject yet; it hands the reject view to
                        // RejectReasonPrompt, built for the activity.
                        RejectReasonPrompt(this@AssignmentDetailsNormalActivity)(tv_assignment_details_trip_reject)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        tv_assignment_details_trip_abort.onClick {
            // Abort has no dialog here; TripAbortButtonClick gets the activity, the click's
            // coroutine scope and the view.
            TripAbortButtonClick(this@AssignmentDetailsNormalActivity)(this, it)
        }
        // The colour check runs here too, so every show…Button method ends with the colour for the
        // current status and alarm type.
        checkAlarm()

    }

    override fun showTripStartButton() {
        // Everything is hidden first and only the start button comes back; the status label takes
        // model.status.
        hideAllTripConductButton()
        showRemainingTimeToStartTrip()
        tv_assignment_details_trip_start.visibility = View.VISIBLE
        tv_assignment_details_trip_start.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_start_trip))
                    .positiveText(getResourceText(R.string.ok))
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        // The two-argument showTripStartButton is a separate overload that runs
                        // the start step with clickScope and the start view.
                        showTripStartButton(clickScope, it)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ ->
                        model.tripStatus = TRIP_STATUS_WAITING
                        materialDialog.dismiss()
                        if (model.isNewTrip) {
                            tv_arrive_to_customer.visibility = View.GONE
                            tv_customer_picked_up.visibility = View.GONE
                            tv_start_new_trip.visibility = View.GONE
                            showTripStartButton()
                        } else {
                            if (model.tourStatus == TRIP_TOUR_ARRIVED_TO_CUSTOMER) {
                                tv_assignment_details_trip_reject.visibility = View.GONE
                                showReachedToCustomerButton()
                            } else if (model.tourStatus == TRIP_TOUR_REACHED_AT_DESTINATION) {
                                showCustomerPickUpButton()
                            } else if (model.tripStatus == TRIP_STATUS_PENDING) {
                                showPendingTripTask()
                            } else if (model.tripStatus == TRIP_STATUS_COMPLETED) {
                                tv_start_new_trip.visibility = View.GONE
                                tv_back_to_garage.visibility = View.GONE
                                tv_reached_at_garage.visibility = View.GONE
                            }


                        }

                    }
                    .build()
                    .show()
        }
        // The text and the step times are set after the click wiring, when the dialog has not been
        // shown yet.
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_accept)
        refreshTripStepTimes()
    }

    /**
     * Shows the pending state again: accept and reject, with the wait-for-confirmation text.
     */
    private fun showPendingTripTask() {
        hideAllTripConductButton()
        tv_assignment_details_trip_accept.visibility = View.VISIBLE
        tv_assignment_details_trip_reject.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_wait_for_confirm)
        showRemainingTimeToStartTrip()
    }

    override fun showReachedToCustomerButton() {
        // Each running step sets tripStatus to running on the device only, so
        // openMapWithDirection, checkAlarm and the deviation button treat the trip as running
        // before the server answers.
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        // Abort stays available during every step from reached-customer until reached-destination;
        // from back-to-garage onwards it is not shown.
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_arrive_to_customer.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_start)

        tv_arrive_to_customer.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_complete_trip))
                    .positiveText(getResourceText(R.string.ok))
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        // After OK the click goes to ReachedCustomerButtonHandler with clickScope
                        // and the reached-customer view.
                        ReachedCustomerButtonHandler(this@AssignmentDetailsNormalActivity).onClick(clickScope, tv_arrive_to_customer)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        refreshTripStepTimes()
    }

    override fun showCustomerPickUpButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_customer_picked_up.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_customer_pick_up)

        tv_customer_picked_up.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_pickup))
                    .positiveText(getResourceText(R.string.ok))
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        // After OK a new CustomerPickUpButtonCoroutine runs the pickup step with
                        // clickScope and the clicked view.
                        CustomerPickUpButtonCoroutine(this@AssignmentDetailsNormalActivity)(clickScope, it)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        refreshTripStepTimes()
    }
    override fun showMidTripStopButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_assignment_details_trip_mid_stop.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.you_have_stop_mid_state)
        // No dialog is shown at this point; the click goes straight to showMidTripStopButtonClick
        // with clickScope.
        tv_assignment_details_trip_mid_stop.onClick { showMidTripStopButtonClick(clickScope, it) }
        refreshTripStepTimes()
    }

    /**
     * Asks before the mid-trip stop; a null text takes the default. OK runs MidTripStopButtonLoader,
     * which checks the server's status again and sends the stop.
     */
    fun showAlartForMidTrip(title: String?, message: String?, positiveText: String?, negativeText: String?) {
        // Any loading dialog is closed before asking, and OK shows it again while
        // MidTripStopButtonLoader runs on clickScope; the text typed into the dialog is not used.
        dismissLoadingDialog()
        Old_ConfirmDialog.Builder()
                .setTitle(title ?: getResourceText(R.string.assignment_trip_mid_stop_b))
                .setMessage(message ?: getResourceText(R.string.message_confirm_mid_stop))
                .setPositiveButtonText(positiveText ?: getResourceText(R.string.ok))
                .setNegativeButtonText(negativeText ?: getResourceText(R.string.cancel))
                .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                    override fun onPositiveButtonClicked(userInput: String) {
                        showLoadingDialog()
                        clickScope.doAsync(task = MidTripStopButtonLoader(this@AssignmentDetailsNormalActivity))
                    }
                })
                .build()
                .show(supportFragmentManager, "mid-trip-stop")
    }

    override fun showMidTripStartButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_assignment_details_trip_mid_start.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getString(R.string.you_have_started_mid_state)
        // The restart click goes straight to midTripStartButtonClick with clickScope, without a
        // dialog here.
        tv_assignment_details_trip_mid_start.onClick { midTripStartButtonClick(clickScope, it) }
        refreshTripStepTimes()
    }

    override fun showReachedDestinationButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        model.bus_availability
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_reached_destination.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_customer_picked_up)
        // The reached-destination click goes straight to ReachedDestinationButtonHandler, with no
        // confirmation dialog.
        tv_reached_destination.onClick { ReachedDestinationButtonHandler(this@AssignmentDetailsNormalActivity).onClick(clickScope, it) }
        refreshTripStepTimes() } override fun showBackToGarageButton() { model.tripStatus = TRIP_STATUS_RUNNING; hideAllTripConductButton()
        tv_back_to_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_reached_at_destination)
        tv_assignment_details_trip_status.invalidate()
        tv_back_to_garage.onClick { BackToGarageButtonCoroutine(this@AssignmentDetailsNormalActivity)(clickScope, it) }
        // Asks the presenter for the trips that follow this one from the current time, using this
        // trip's id.
        presenter.getNextTripList(Date(),model.id)
        refreshTripStepTimes() }
    /**
     * tripStatus is set to completed before hideAllTripConductButton, so the colour check inside
     * it already sees the new status and uses text_normal.
     */
    override fun showReachedAtGarageButton() { model.tripStatus = TRIP_STATUS_COMPLETED; hideAllTripConductButton()
        tv_reached_at_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_back_to_garage)
        refreshTripStepTimes()
        // The reached-garage click is handed to showReachedAtGarageButtonClick with clickScope.
        tv_reached_at_garage.onClick { showReachedAtGarageButtonClick(clickScope, it) } }
    fun showTripAbortedButton() { hideAllTripConductButton()
        // No step button is shown for an aborted trip; only the abort message and the cancelled
        // label.
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_abort)
        tv_assignment_details_status.text = getResourceText(R.string.cancelled)
    }

    /**
     * A completed trip shows no step buttons; the status label reads completed.
     */
    override fun showTripCompleteButton() { hideAllTripConductButton(); tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_complete)
        tv_assignment_details_status.text = getResourceText(R.string.completed) }
    private fun checkAlarm() {
        // Black by default, ic_alarm when alarmType is alarm in any case, and text_normal for
        // closed or completed trips whatever the alarm type; for example an alarm trip that is
        // closed shows text_normal.
        var color = ContextCompat.getColor(this, R.color.black)
        if (model.alarmType.toLowerCase() == "alarm") {
            color = ContextCompat.getColor(this, R.color.ic_alarm)
        }
        if (model.tripStatus.toLowerCase() == TRIP_STATUS_CLOSED || model.tripStatus.toLowerCase() == TRIP_STATUS_COMPLETED) {
            color = ContextCompat.getColor(this, R.color.text_normal)
        }
        tv_assignment_details_trip_status.setTextColor(color)
    }

    internal fun requestTripAction(tripTourStatus: String, abortReason: String = "") {
        // When the trip starts, the vehicle check dialog is shown with the model's vehicle number
        // and id, and processTripAction below runs straight away without waiting for the dialog's
        // answer.
        if (tripTourStatus == TRIP_TOUR_STARTED)
            ConfirmationDialog.Builder()
                    .setTitle(getString(R.string.vehicle_not_match_title))
                    .setMessage(getString(R.string.vehicle_not_match_message))
                    .setPositiveButtonText(getString(R.string.ok))
                    .setVehicleNumber(model.vehicleNumber)
                    .setVehicleId(model.vehicleNo.toString())
                    .setListener(VehicleNotMatchCallback())
                    .build()
                    .show(supportFragmentManager, "vehicle not match")
        processTripAction(tripTourStatus, abortReason)
    }

    /**
     * Aborts the trip with the driver's remark (reasonId -1: a typed remark, no listed reason),
     * after the same server check as the other steps.
     */
    fun abortTrip(reasonId: Int, reason: String?) {
        // A null reason is sent as an empty remark.
        AbortReasonCallback(AbortTripPrompt(this)).onPositiveButtonClicked(reason ?: "")
    }

    private fun processTripAction(tripTourStatus: String, abortReason: String = "") {
        // Starting a trip first clears the presenter's stored location data.
        if (tripTourStatus == TRIP_TOUR_STARTED) {
            presenter.clearLocationData()
        }
        if (hasLocationPermistion) {
            // With permission, one location fix is taken: on success its coordinates are stored as
            // the last GPS position and the step is sent with it.
            LocationHandler.getInstance().getCurrentLocation().subscribe(object : DisposableObserver<Location>() {
                override fun onNext(location: Location) {
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat, "" + location.latitude)
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng, "" + location.longitude)
                    AppHelper.isGPSEnable = true
                    runningTripModel = model
                    presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, getDeviceUUID())
                    // For every step except the start, the shared runningTripModel gets the new
                    // tourStatus and the location is pushed to Firebase.
                    if(tripTourStatus!=TRIP_TOUR_STARTED) {
                        runningTripModel?.tourStatus = tripTourStatus
                        pushDataInFirebase(location)
                    }
                    // Disposing after the first fix means one step produces exactly one presenter
                    // request even if more locations arrive.
                    dispose()
                } override fun onError(e: Throwable) {

                    AppHelper.isGPSEnable = false
                    // Fall back to the garage position when no location is available
                    val location = Location("")
                    // On a location error the garage coordinates overwrite the stored last
                    // position and are read back, so later fallbacks here and in
                    // requestLocationMarkerUpdate also use the garage.
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat, "" + model.garage_lat)
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng, "" + model.garage_long)
                    location.latitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat).toDouble()
                    location.longitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng).toDouble()
                    runningTripModel = model
                    presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, getDeviceUUID())
                    if(tripTourStatus!=TRIP_TOUR_STARTED) {
                        runningTripModel?.tourStatus = tripTourStatus
                        pushDataInFirebase(location)
                    }
                    // The step has already been sent with the garage position when this failure
                    // toast appears.
                    showToast(getResourceText(R.string.failed))
                } override fun onComplete() { Logger.d("request trip action completed...@@@")
                }
            })
        } else {
            AppHelper.isGPSEnable = false
            val location = Location("")
            // Without permission the stored last position is used; if either stored value is
            // missing or does not parse, the garage coordinates are stored and used instead, so a
            // first run with nothing stored sends the garage position.
            try {
                location.latitude =
                        PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat)
                            .toDouble()
                location.longitude = PersistData.getStringData(
                    this@AssignmentDetailsNormalActivity,
                    AppHelper.gpsLastLng
                ).toDouble()
            }
            catch (ex:Exception) {
                PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat, "" + model.garage_lat)
                PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng, "" + model.garage_long)
                location.latitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat).toDouble()
                location.longitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng).toDouble()
            }

            // The same send as in the permission branches, with the stored or garage position.
            runningTripModel = model
            presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, getDeviceUUID())
            if(tripTourStatus!=TRIP_TOUR_STARTED) {
                runningTripModel?.tourStatus = tripTourStatus
                pushDataInFirebase(location)
            }
        }
    }

    override fun openTimeSheet() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra(AppHelper.MENU_POSTION_KEY, AppHelper.TIME_SHEET_TAB)
        intent.putExtra(AppHelper.DISABLE_POP_UP_KEY, true)
        // The home screen opens on the time sheet tab with its pop-up disabled, in a new task that
        // clears every earlier screen, this one included.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
    
     override fun showAddDeviationDialog(categoryList: List<DeviationCategoryModel>) {
        val addDeviationDialogFragment = AddDeviationDialog()
        // The cast requires the presenter to pass an ArrayList; any other List type throws
        // ClassCastException here.
        addDeviationDialogFragment.categoryList = categoryList as ArrayList<DeviationCategoryModel>
        val args = Bundle()
        args.putInt(AppHelper.TRIP_ID, model.id)
        // The description joins trip name, customer and the first and last via-point places with
        // commas; with a single via point that place appears twice, and the list must not be
        // empty.
        args.putString(AppHelper.TRIP_DESCRIPTION, model.name + ", " + model.customerName + ", " + model.viaPointList[0].place + ", " + model.viaPointList[model.viaPointList.size - 1].place)
        addDeviationDialogFragment.arguments = args
        addDeviationDialogFragment.show(supportFragmentManager, "add-deviation")
    }
    
    @SuppressLint("MissingPermission")
    override fun makePhoneCall(number: String) {
        
        // CALL_PHONE is requested each time; once granted, ACTION_CALL dials the number directly,
        // and if no app handles it a toast is shown. The error consumer shows the phone permission
        // message.
        RxPermissions(this).request(Manifest.permission.CALL_PHONE).subscribe(object : Consumer<PermissionResult> {
            @Throws(Exception::class)
            override fun accept(permission: PermissionResult) {
                val callIntent = Intent(Intent.ACTION_CALL)
                callIntent.data = Uri.parse("tel: $number")
                callIntent.resolveActivity(packageManager)?.let { startActivity(callIntent) } ?: showToast(getResourceText(R.string.message_call_app_not_found))
                
            }
        }, Consumer<Throwable> { showErrorMessage(getResourceText(R.string.permission_required_phone_call)) })
        
    }
    
    internal fun layoutToImage() {
        // The image and the PDF are named after model.name in the public Downloads folder, so
        // exporting the same trip again overwrites both files.
        val path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + model.name + ".jpg"
        val bitmap = getBitmapFromView()
        val imageFile = File(path)
        try {
            val fout = FileOutputStream(imageFile)
            // JPEG at quality 100; the stream is flushed and closed before the PDF step reads the
            // file back from the same path.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout)
            fout.flush()
            fout.close()
            convertImageToPdf(path)
        } catch (e: Exception) {
            dismissLoadingDialog()
            showToast(getResourceText(R.string.failed))
            Logger.e("Error:  " + e.message)
        } finally {
            // Runs whether or not the export worked, so the map snapshot view is hidden again on
            // both paths.
            val imageView = findViewById<ImageView>(R.id.iv_map_snapshot)
            imageView.visibility = View.GONE
        }
    }
    
    private fun convertImageToPdf(imagePath: String) {
        try {
            val filepath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + model.name + ".pdf"
            
            val document = Document()
            
            PdfWriter.getInstance(document, FileOutputStream(File(filepath)))
            
            document.open()
            
            val image = Image.getInstance(imagePath)
            
            // The image is scaled to fit the page inside its margins, taking the smaller of the
            // width and height ratios. With the default A4 page of 595 by 842 points and 36-point
            // margins, a 1046 by 3080 image gives 50 for width and 25 for height, so it is scaled
            // to 25 percent.
            val scaler = ((document.pageSize.width - document.leftMargin()
                    - document.rightMargin() - 0) / image.width) * 100 // 0 means you have no indentation. If you have any, change it.
            
            image.scalePercent(Math.min(((document.pageSize.height - document.bottomMargin()
                    - document.topMargin() - 0) / image.height) * 100, scaler))
            
            // Centred on the page with text wrapping around it.
            image.alignment = (Image.MIDDLE or Image.TEXTWRAP)
            
            document.add(image)
            
            document.close()
            
            // The loading dialog closes only after the PDF is written, and the viewer opens last.
            dismissLoadingDialog()
            
            openPdfFileAction(filepath)
            
        } catch (e: Exception) {
            dismissLoadingDialog()
            showToast(getResourceText(R.string.failed))
            Logger.e("Error:  " + e.message)
        }
        
    }
    
    private fun openPdfFileAction(pdfFilePath: String) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val file = File(pdfFilePath)
        // The file is shared through the app's FileProvider authority with read permission, so the
        // chosen viewer can open a file in public storage.
        val uri = FileProvider.getUriForFile(
                this,
                "no.evverio.teq.provider",
                file)
        intent.setDataAndType(uri, "application/pdf")
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
        startActivity(Intent.createChooser(intent, getResourceText(R.string.open)))
    }
    
    private fun getBitmapFromView(): Bitmap {
        
        // Sized from the scroll view's only child, so the bitmap covers the whole scrolling
        // content, not just the visible part; a width or height of zero makes createBitmap throw.
        val v1 = findViewById<View>(R.id.sv_of_details_content)
        val scrollView = findViewById<NestedScrollView>(R.id.sv_of_details_activity)
        val totalHeight = scrollView.getChildAt(0).height
        val bitmap = Bitmap.createBitmap(scrollView.getChildAt(0).width, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // The scroll view's background, or white without one, is painted first so the JPEG has no
        // transparent areas.
        val background = scrollView.background
        if (background != null)
            background.draw(canvas)
        else
            canvas.drawColor(Color.WHITE)
        v1.draw(canvas)
        
        return bitmap
    }
    
    override fun displayAttachFile(model: AttachedFileModel) {
        
        var intent: Intent = Intent()
        intent.action = Intent.ACTION_VIEW
        
        // Type "data" is a local file opened through the FileProvider; any other type is
        // downloaded from model.url into Downloads.
        if (model.type == "data") {
            
            val file = File(model.filePath)
            
            val uri = FileProvider.getUriForFile(
                    this,
                    "no.evverio.teq.provider",
                    file)
            
            // The extension test uses contains and ignores case, so "report.PDF" counts as a PDF;
            // a file that is not a PDF, an image or text shows the download-success toast and
            // nothing opens.
            if (getFileType(model.name).contains("PDF", true)) {
                
                intent.setDataAndType(uri, "application/pdf")
                
                
            } else if (getFileType(model.name).contains("jpeg", true) || getFileType(model.name).contains("png", true) || getFileType(model.name).contains("jpg", true)) {
                
                intent.setDataAndType(uri, "image/*")
                
            } else if (getFileType(model.name).contains("txt", true)) {
                
                intent.setDataAndType(uri, "text/plain")
                
            } else {
                
                showToast(getResourceText(R.string.attached_file_download_success))
                return
            }
            
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            
            // The chooser opens only after the storage permissions are granted; the chooser itself
            // carries the read grant flag.
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<PermissionResult> {
                @Throws(Exception::class)
                override fun accept(permission: PermissionResult) {
                    
                    val chooser = Intent.createChooser(intent, getResourceText(R.string.open))
                    chooser.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    startActivity(chooser)
                }
            }, Consumer<Throwable> {
                showErrorMessage(getString(R.string.storage_permission_require))
            })
            
            
        } else {
            intent = Intent(Intent.ACTION_VIEW, Uri.parse(model.url))
            intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
            // Once permission is granted, receivers for download completion and notification
            // clicks are registered and a DownloadManager request saves the file under model.name
            // in the public Downloads folder, with a notification while running and when done.
            RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(object : Consumer<PermissionResult> {
                @Throws(Exception::class)
                override fun accept(permission: PermissionResult) {
                    val uri = Uri.parse(model.url)
                    registerReceiver(DownloadCompleteBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
                    registerReceiver(DownloadCompleteBroadcastReceiver(), IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
                    
                    //Setting up request
                    val request = DownloadManager.Request(uri)
                    request.setTitle(model.name)
                    request.setDescription("Downloading attachment..")
                    request.allowScanningByMediaScanner()
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, model.name)
                    val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    manager.enqueue(request)
                }
            }, Consumer<Throwable> {
                showErrorMessage(getString(R.string.storage_permission_require))
            })
            
        }
    }
    
    private fun getFileType(name: String): String {
        // Returns the part after the last dot, so "scan.final.pdf" gives "pdf"; a name without a
        // dot returns the whole name.
        val splitedName = name.split(".")
        return splitedName[splitedName.size - 1]
    }
    

    override fun showStartNewTripButton(nextTripModel: AssignmentModel) {
        findViewById<TextView>(R.id.tv_assignment_details_trip_status).text = getResourceText(R.string.message_new_trip)
        val startNewTripView = findViewById<AutofitTextView>(R.id.tv_start_new_trip)
        startNewTripView.visibility = View.VISIBLE
        // The handler is bound to the nextTripModel given here, so each new call rebinds the
        // button to the latest next trip.
        startNewTripView.onClick { StartNewTripButtonAction(this@AssignmentDetailsNormalActivity, nextTripModel)(clickScope, it) }
    }

    /**
     * Start-next-trip step after the status check: a failed check is shown to the driver.
     */
    fun requestStartNormalTrip(didFailed: Boolean?, errorMessage: String?) {
        dismissLoadingDialog()
        // Only an explicit true counts as a failure; null or false only closes the loading dialog.
        if (didFailed == true)
            showErrorMessage(errorMessage ?: getResourceText(R.string.failed))
    }

    fun showAlartForTripUPdate(tripDetails: AssignmentDetailsModel) {
        // A closed trip also stops the location service before the warning; any other status only
        // shows the update warning.
        if (tripDetails.tripStatus == TRIP_STATUS_CLOSED) {
            stopLocationUpdateService()
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.trip_close_msg))
        } else {
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.your_trip_start_or_update))
        }
    }
    
    override fun closeScreen() {
        finish()
    }
    
    override fun onPause() {
        super.onPause()
        // The presenter is told about every pause of the screen.
        presenter.onPause()
    }

    override fun onDestroy() {
        // The map's location marker stops following the phone once the screen is gone.
        myLocationMarkerObserver?.dispose()
        super.onDestroy()
    }
    
    override fun startNewTrip(nextTripModel: AssignmentModel) {
        
        // The location service is stopped before switching, and the new screen is chosen by the
        // next trip's type: fixed trips open FixedAssignmentDetailsActivity, all others a new
        // instance of this activity with id and name, and this one finishes.
        stopService(Intent(this, LocationPushService::class.java))
        if (nextTripModel.tripType == AppHelper.TRIP_TYPE_FIXED) {
            val intent = Intent(this, FixedAssignmentDetailsActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, nextTripModel.id)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent(this, AssignmentDetailsNormalActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, nextTripModel.id)
            intent.putExtra(AppHelper.TRIP_NAME, nextTripModel.name)
            startActivity(intent)
            finish()
        }
    }


    override fun showAlert(status: String) {
        // Only status "engaged" gets the localized message; any other status shows the fixed
        // English text in a cancelable confirmation dialog.
        var errorMessage = "Vehicle assign failed"

        if (status == "engaged") {
            errorMessage = getString(R.string.vehicle_engaged)
        }
        Old_ConfirmDialog.Builder().isConfirmationDialog(true)
                .setPositiveButtonText(getString(R.string.ok))
                .setMessage(errorMessage).setCancelAble(true).build()
                .show(supportFragmentManager.beginTransaction(), "vehicle engaged")

    }

}
