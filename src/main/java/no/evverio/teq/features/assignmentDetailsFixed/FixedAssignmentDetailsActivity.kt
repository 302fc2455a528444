/*
 * Shows one fixed assignment and moves it through its steps. onCreate wires each button to a
 * handler object, built on every click from this activity and clickScope, and then asks the
 * presenter for the details of tripId. Each AssignmentDetailsModel passed to displayDetails
 * replaces model, fills the views and, from tripStatus and tourStatus, picks which step buttons to
 * show. Handlers send their step through startTrip or requestTripAction, which first get a
 * position from withTripLocation and then call the presenter. model, nextIndividualTripPosition
 * and the shared runningTripModel hold the state the handlers read; onDestroy cancels clickScope
 * and releases the audio player.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.Manifest
import android.content.Intent
import android.location.Location
import android.media.MediaPlayer
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.github.florent37.runtimepermission.kotlin.askPermission
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import java.util.Date
import javax.inject.Inject
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.activity_fixed_assignment_details.*
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.ConfirmationDialog
import no.evverio.teq.customViews.IndividualFinishedTripDialog
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.ServiceTools
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_STATUS_PENDING
import no.evverio.teq.utils.TRIP_STATUS_REJECTED
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_STATUS_WAITING
import no.evverio.teq.utils.TRIP_TOUR_ABORTED
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Shows a fixed assignment with its passenger trips, and the buttons that move the trip and each
 * passenger trip through their steps. Each button hands its click to the handler class named for it.
 */
class FixedAssignmentDetailsActivity : BaseActivity(), FixedAssignmentDetailsMvpView,
        FixedAssignmentDataListAdapter.FixedAssignmentDataListListener {

    /**
     * Set by activityComponent.inject in onCreate. As a lateinit, reading it before that call
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: FixedAssignmentDetailsPresenter<FixedAssignmentDetailsMvpView>

    /**
     * Starts as an empty model, so hideAllTripConductButton and the show methods can read it in
     * onCreate before the first displayDetails replaces it.
     */
    var model: AssignmentDetailsModel = AssignmentDetailsModel()
    var startUpData = StartUpModel()

    /**
     * Index in model.detailsList of the passenger trip the start and end buttons act on: the running
     * one, else the first one not finished.
     */
    var nextIndividualTripPosition: Int = 0

    /**
     * At most one player is kept: playAudio releases the previous one before creating another, and
     * onDestroy releases the last one.
     */
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Handed to the click handlers: their background work answers back to it (weakly held there),
     * so it lives as long as the screen.
     */
    private val clickScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        // Injection has to come before attachView, because presenter is only assigned by this
        // call.
        activityComponent.inject(this)
        presenter.attachView(this)
        // The synthetic view properties used below look their views up in this layout, so it must
        // be set before hideAllTripConductButton and the click wiring.
        setContentView(R.layout.activity_fixed_assignment_details)
        isRequireRefresh = true
        // Hides every step button until displayDetails decides which ones the loaded trip needs.
        hideAllTripConductButton()

        iv_back_navigation.onClick {
            finish()
        }

        tv_assignment_details_show_actual_time.onClick {
            showActualTime()
        }

        tv_assignment_details_show_planned_time.onClick {
            showPlannedTime()
        }

        with(rv_fixed_assignment_data_list) {
            layoutManager = LinearLayoutManager(this@FixedAssignmentDetailsActivity)
            isNestedScrollingEnabled = false
        }

        // The dialog gets the finished list of whatever model is loaded at click time; before the
        // details arrive, that is the empty model's list.
        tv_finished_trip_list.onClick {
            IndividualFinishedTripDialog.Builder()
                    .setDataList(model.getFinishedTripList())
                    .build()
                    .show(supportFragmentManager, "finished-trip-list")
        }

        // Each click builds a new handler bound to this activity, so nothing is carried between
        // clicks except what the activity itself holds.
        tv_assignment_details_trip_accept.onClick { HideAllTripConductButtonAction(this@FixedAssignmentDetailsActivity)(clickScope, it) }
        tv_assignment_details_trip_reject.onClick { HideAllTripConductButtonAction(this@FixedAssignmentDetailsActivity).reject(clickScope, it) }
        tv_assignment_details_trip_start.onClick { TripStartButtonAction(this@FixedAssignmentDetailsActivity).run(clickScope, it) }
        tv_individual_trip_start.onClick {
            // A fresh Ref.IntRef is made on every click, so its value starts at zero each time.
            TripStartButtonClickHandler(this@FixedAssignmentDetailsActivity,
                    TripStartButtonListener(this@FixedAssignmentDetailsActivity, Ref.IntRef()))(clickScope, it)
        }
        // Unlike the other buttons, this one passes the end button itself rather than the click's
        // view argument.
        tv_individual_trip_end.onClick { ShowIndividualTripEndButtonAction(this@FixedAssignmentDetailsActivity)(clickScope, tv_individual_trip_end) }
        tv_back_to_garage.onClick { with(BackToGarageButtonAction(this@FixedAssignmentDetailsActivity)) { clickScope(it) } }
        tv_reached_at_garage.onClick { ReachedAtGarageHandler(this@FixedAssignmentDetailsActivity).invoke(clickScope, it) }

        // The screen keeps the empty model until displayDetails is called with the requested
        // details.
        presenter.requestForAssignmentDetails(tripId)

        with(layout_fixed_assignment_footer) {
            // The assignment tab is the current screen, so its click does nothing.
            findViewById<LinearLayout>(R.id.footer_layout_assignment).onClick { OnCreateClickAction()(this, it) }

            findViewById<LinearLayout>(R.id.footer_layout_time_sheet).onClick {
                redirectHomeActivity(AppHelper.TIME_SHEET_TAB)
            }

            findViewById<LinearLayout>(R.id.footer_layout_handbook).onClick {
                redirectHomeActivity(AppHelper.HAND_BOOOK_TAB)
            }

            findViewById<LinearLayout>(R.id.footer_layout_news).onClick {
                redirectHomeActivity(AppHelper.NEWS_TAB)
            }
        }

        // An exception thrown while asking is only logged, which leaves hasLocationPermistion as
        // it was.
        try {
            // Granted: the location settings are checked as well before location counts as usable.
            askPermission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    acceptedblock = LocationPermissionHandler(this))
                    .onDeclined {
                        Logger.e("Location permission denied:  " + it.denied)
                        // Clearing both flags makes withTripLocation skip GPS and fall back to the
                        // stored or garage position.
                        hasLocationPermistion = false
                        AppHelper.locationEnable = false
                        showErrorMessage("Location permission denied")
                    }
        } catch (e: Exception) {
            Logger.e("Permission Error:  " + e.message)
        }
    }

    /**
     * Returns an empty string when there are no extras, no name, or reading them throws.
     */
    override fun getTripName(): String {
        return try {
            intent.extras?.getString(AppHelper.TRIP_NAME) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // A deep link carries the trip id in its path after "fixed/"; otherwise it comes from the extras.
    override val tripId: Int
        get() {
            val data = intent.data
            return if (data != null) {
                // Example: for a link whose text ends in "Fixed/123/?a=1", the query is cut off,
                // "Fixed/" matches because case is ignored, and the text after it is "123/".
                // Removing the slashes leaves "123", so the id is 123. Text that is not a number
                // gives 0, and the value is worked out again on every read.
                val link = data.toString().substringBefore('?').substringBefore('#')
                val start = link.indexOf("fixed/", ignoreCase = true)
                // A link without "fixed/" falls back to the extras, as a missing link does.
                // Bundle.getInt returns 0 for an absent key, and no extras at all also gives 0.
                if (start < 0) intent.extras?.getInt(AppHelper.TRIP_ID) ?: 0
                else link.substring(start + 6, link.length).replace("/", "").toIntOrNull() ?: 0
            } else {
                intent.extras?.getInt(AppHelper.TRIP_ID) ?: 0
            }
        }

    /**
     * Show details on the UI from the AssignmentDetailsModel
     *
     * @param detailsModel - Data model of the trip
     */
    override fun displayDetails(detailsModel: AssignmentDetailsModel) {
        // The model is replaced before anything is drawn, because the show methods and
        // hideAllTripConductButton read this.model rather than the argument.
        this.model = detailsModel

        tv_assignment_details_trip.text = model.name
        tv_fixed_assignment_shift.text = model.shiftDescription
        tv_assignment_details_bus_number.text = model.vehicleName
        tv_assignment_details_customer.text = model.customerName
        tv_assignment_details_comment.text = if (model.commentForDriver.isNotEmpty()) model.commentForDriver
        else getResourceText(R.string.no_comment_for_driver)
        tv_assignment_details_status.text = model.status

        // Every load goes back to the planned times, whichever toggle was chosen before.
        showPlannedTime()
        showDetailsData(model.getUnfinishedTripList())
        // The finished-trips button is hidden when nothing is finished, since its dialog would be
        // empty.
        tv_finished_trip_list.visibility = if (model.getFinishedTripList().isEmpty()) View.GONE else View.VISIBLE

        // Example: with runningTripPosition -1 and completed flags [true, true, false], the
        // position is 2. If every trip is completed, indexOfFirst gives -1.
        nextIndividualTripPosition = if (model.runningTripPosition >= 0) model.runningTripPosition
        else model.detailsList.indexOfFirst { !it.isCompleted }

        // There is no else branch, so an unrecognised trip status leaves the buttons as they were.
        when (model.tripStatus.toLowerCase()) {
            // Pending is the only status that shows two buttons at once: accept and reject.
            TRIP_STATUS_PENDING -> {
                hideAllTripConductButton()
                tv_assignment_details_trip_accept.visibility = View.VISIBLE
                tv_assignment_details_trip_reject.visibility = View.VISIBLE
                tv_assignment_details_trip_status.text = getResourceText(R.string.message_wait_for_confirm)
            }
            TRIP_STATUS_REJECTED -> onTripRejected()
            TRIP_STATUS_WAITING -> onTripAccepted()
            TRIP_STATUS_RUNNING -> {
                // The running model goes into the shared runningTripModel, and the location
                // service is started unless ServiceTools reports it already running.
                runningTripModel = model
                startLocationUpdateService()
                tv_assignment_details_status.text = getResourceText(R.string.running)

                // Between the start and the destination the passenger trips are started and ended
                // one after the other; once none is left the bus goes back to the garage.
                when (model.tourStatus.toLowerCase()) {
                    TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompletedButton()
                    TRIP_TOUR_BACK_TO_GARAGE -> showReachedAtGarage()
                    TRIP_TOUR_REACHED_AT_DESTINATION -> showBackToGarageButton()
                    else -> when {
                        // Example for any other tour status: a running passenger trip at position
                        // 1 shows the end button; with none running but some left, the start
                        // button shows; otherwise back to garage.
                        model.runningTripPosition >= 0 -> showIndividualTripEndButton()
                        model.isAnyTripRemains() -> showIndividualTripStartButton()
                        else -> showBackToGarageButton()
                    }
                }
            }
            TRIP_STATUS_CLOSED -> {
                when (model.tourStatus.toLowerCase()) {
                    // A closed trip that reached the garage shows as completed; aborted shows the
                    // abort message; any other tour status on a closed trip is shown as a
                    // rejection.
                    TRIP_TOUR_REACHED_AT_GARAGE -> showTripCompletedButton()
                    TRIP_TOUR_ABORTED -> {
                        hideAllTripConductButton()
                        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_abort)
                        tv_assignment_details_status.text = getResourceText(R.string.cancelled)
                    }
                    else -> {
                        hideAllTripConductButton()
                        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
                        tv_assignment_details_status.text = getResourceText(R.string.cancelled)
                    }
                }
            }
        }
    }

    /**
     * The rows are numbered after the finished passenger trips, which are listed in their own dialog.
     */
    override fun showDetailsData(detailsDataList: List<AssignmentDetailsModel.Details>) {
        val adapter = FixedAssignmentDataListAdapter(detailsDataList, this)
        // startPosition is the finished count, for example 2 when two passenger trips are
        // finished, while the list holds only the unfinished ones.
        adapter.startPosition = model.getFinishedTripList().size
        rv_fixed_assignment_data_list.adapter = adapter
    }

    override fun onPlayButtonClick(shiftId: Int, state: Int) {
        // Only the request is made here; playAudio is the view method that takes a path to play.
        presenter.requestForAudio(shiftId, state)
    }

    override fun playAudio(audioPath: String) {
        try {
            // The old player is released first, so a second click can't leave two recordings
            // playing.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.apply {
                setDataSource(audioPath)
                // prepareAsync returns at once, and start waits for the prepared callback, because
                // MediaPlayer must be prepared before it can start.
                setOnPreparedListener { it.start() }
                prepareAsync()
            }
        } catch (e: Exception) {
            // A half-built player is released and cleared, so neither the next call nor onDestroy
            // touches it again.
            mediaPlayer?.release()
            mediaPlayer = null
            Logger.e("Audio Error:  ${e.message}")
            showToast(getResourceText(R.string.failed))
        }
    }

    override fun showPlannedTime() {
        tv_assignment_details_show_planned_time.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
        tv_assignment_details_show_actual_time.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
        // Both toggles draw into the same four views and differ only in which model dates they
        // pass and which label is blue.
        showTimes(model.plannedWithdrawalTime, model.plannedStartDepartureTime, model.plannedEndArrivalTime, model.plannedDeliverTime)
    }

    override fun showActualTime() {
        tv_assignment_details_show_actual_time.setTextColor(ContextCompat.getColor(this, R.color.text_blue))
        tv_assignment_details_show_planned_time.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
        showTimes(model.actualWithdrawalTime, model.actualStartDepartureTime, model.actualEndArrivalTime, model.actualDeliverTime)
    }

    private fun showTimes(withdraw: Date?, departure: Date?, end: Date?, deliver: Date?) {
        // Each time is shown as day.month followed by TIME_PATTERN_HOUR_MINUTES; what a null date
        // shows is left to getStringFromDate.
        tv_fixed_time_withdraw.text = getStringFromDate(withdraw, "dd.MM " + TIME_PATTERN_HOUR_MINUTES)
        tv_fixed_time_departure.text = getStringFromDate(departure, "dd.MM " + TIME_PATTERN_HOUR_MINUTES)
        tv_fixed_time_end.text = getStringFromDate(end, "dd.MM " + TIME_PATTERN_HOUR_MINUTES)
        tv_fixed_time_deliver.text = getStringFromDate(deliver, "dd.MM " + TIME_PATTERN_HOUR_MINUTES)
    }

    /**
     * Every show method calls this first to hide all step buttons, then makes its own button
     * visible.
     */
    override fun hideAllTripConductButton() {
        tv_assignment_details_trip_accept.visibility = View.GONE
        tv_assignment_details_trip_reject.visibility = View.GONE
        tv_assignment_details_trip_start.visibility = View.GONE
        tv_individual_trip_start.visibility = View.GONE
        tv_individual_trip_end.visibility = View.GONE
        tv_back_to_garage.visibility = View.GONE
        tv_reached_at_garage.visibility = View.GONE
        tv_start_new_trip.visibility = View.GONE
        // Resets the status line to the raw trip status. Callers set their own message after this
        // call, otherwise this would overwrite it.
        tv_assignment_details_trip_status.text = model.tripStatus
    }

    override fun onTripAccepted() {
        showTripStartButton()
    }

    override fun onTripRejected() {
        hideAllTripConductButton()
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
    }

    override fun showTripStartButton() {
        hideAllTripConductButton()
        tv_assignment_details_trip_start.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_accept)
    }

    override fun showIndividualTripStartButton() {
        hideAllTripConductButton()
        tv_individual_trip_start.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_individual_trip_start_fixed)
    }

    override fun showIndividualTripEndButton() {
        hideAllTripConductButton()
        tv_individual_trip_end.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_individual_trip_end_fixed)
    }

    override fun showBackToGarageButton() {
        hideAllTripConductButton()
        tv_back_to_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_reached_at_destination)
        // Loads the following trips for today while the driver returns to the garage.
        presenter.getNextTripList(Date(), model.id)
    }

    override fun showReachedAtGarage() {
        hideAllTripConductButton()
        tv_reached_at_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_back_to_garage)
    }

    /**
     * After hiding, no button is made visible, because the completed step has no further action.
     */
    override fun showTripCompletedButton() {
        hideAllTripConductButton()
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_complete)
        tv_assignment_details_status.text = getResourceText(R.string.completed)
    }

    /**
     * This does not call hideAllTripConductButton, so the button appears alongside what is already
     * shown. The click listener is replaced on each call and bound to the latest nextTripModel.
     */
    override fun showStartNewTripButton(nextTripModel: AssignmentModel) {
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_new_trip)
        tv_start_new_trip.visibility = View.VISIBLE
        tv_start_new_trip.onClick { StartNewTripAction(this@FixedAssignmentDetailsActivity, nextTripModel).run(clickScope, it) }
    }

    /**
     * The listener comes from the caller, which receives the number typed into the numeric field.
     */
    override fun showPassengerNumberInputDialog(listener: Old_ConfirmDialog.Old_ConfirmDialogCallBacks) {
        Old_ConfirmDialog.Builder()
                .setTitle(getResourceText(R.string.passenger_number_fixed))
                .setMessage(getResourceText(R.string.pax))
                .setEnableUserInput(true)
                .setUserInputType(InputType.TYPE_CLASS_NUMBER)
                .setPositiveButtonText(getResourceText(R.string.ok))
                .setListener(listener)
                .build()
                .show(supportFragmentManager, "passenger-number")
    }

    fun showAlartForTripUPdate(tripDetails: AssignmentDetailsModel) {
        // A closed trip stops location updates before the warning; any other status only warns.
        if (tripDetails.tripStatus.toLowerCase() == TRIP_STATUS_CLOSED) {
            stopLocationUpdateService()
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.trip_close_msg))
        } else {
            showWarningDialog(getResourceText(R.string.warning), getResourceText(R.string.your_trip_start_or_update))
        }
    }

    /**
     * Sends "started" for the whole trip. The vehicle dialog only informs: the action is sent
     * without waiting for it.
     */
    fun startTrip() {
        // The dialog only appears when the model's vehicle differs from myVehiclePrimaryKey. The
        // action below is sent in both cases.
        if (model.vehicleId != myVehiclePrimaryKey)
            ConfirmationDialog.Builder()
                    .setTitle(getString(R.string.vehicle_not_match_title))
                    .setMessage(getString(R.string.vehicle_not_match_message))
                    .setPositiveButtonText(getString(R.string.ok))
                    .setVehicleNumber(model.vehicleNumber)
                    .setVehicleId(model.vehicleNo.toString())
                    .setListener(StartTripCallback())
                    .build()
                    .show(supportFragmentManager, "vehicle not match")
        // runningTripModel is set inside the callback, so it is set only once a position is
        // available.
        withTripLocation { location ->
            runningTripModel = model
            presenter.requestNormalTripAction(model.id, model.tripType.toLowerCase(), TRIP_TOUR_STARTED, Date(), location, "", getDeviceUUID())
        }
    }

    /**
     * Sends an action for one passenger trip, addressed by its details id.
     */
    fun requestTripAction(tripDetailsId: Int, status: String, pax: Int = 0) {
        // pax stays 0 unless the caller passes a count.
        withTripLocation { location ->
            runningTripModel = model
            presenter.requestFixedTripAction(tripDetailsId, model.tripType.toLowerCase(), status, Date(), location, pax, getDeviceUUID())
            // The same position is pushed after the action is requested.
            pushDataInFirebase(location)
        }
    }

    /**
     * Gives the action a position: live GPS if permitted, else the stored last position, else the
     * garage.
     */
    private fun withTripLocation(action: (Location) -> Unit) {
        // onDeclined sets hasLocationPermistion to false, and the settings check in
        // LocationPermissionHandler decides it otherwise.
        if (hasLocationPermistion) {
            // Only the first fix is used, so each call sends one action.
            LocationHandler.getInstance().getCurrentLocation().subscribe(object : DisposableObserver<Location>() {
                override fun onNext(location: Location) {
                    // The fix is stored as strings, so lastKnownLocation can parse it later when
                    // GPS is unavailable.
                    PersistData.setStringData(this@FixedAssignmentDetailsActivity, AppHelper.gpsLastLat, "" + location.latitude)
                    PersistData.setStringData(this@FixedAssignmentDetailsActivity, AppHelper.gpsLastLng, "" + location.longitude)
                    AppHelper.isGPSEnable = true
                    action(location)
                    // Disposing after the first fix means later emissions never send a second
                    // action.
                    dispose()
                }

                override fun onError(e: Throwable) {
                    AppHelper.isGPSEnable = false
                    // On error, the stored or garage position is used instead, so the action is
                    // still sent, and the user sees the failed toast.
                    action(lastKnownLocation())
                    showToast(getResourceText(R.string.failed))
                }

                override fun onComplete() {}
            })
        } else {
            AppHelper.isGPSEnable = false
            action(lastKnownLocation())
        }
    }

    private fun lastKnownLocation(): Location {
        val location = Location("")
        try {
            location.latitude = PersistData.getStringData(this, AppHelper.gpsLastLat).toDouble()
            location.longitude = PersistData.getStringData(this, AppHelper.gpsLastLng).toDouble()
        } catch (ex: Exception) {
            PersistData.setStringData(this, AppHelper.gpsLastLat, "" + model.garage_lat)
            PersistData.setStringData(this, AppHelper.gpsLastLng, "" + model.garage_long)
            location.latitude = model.garage_lat
            location.longitude = model.garage_long
        }
        return location
    }

    override fun startLocationUpdateService() {
        try {
            // The running check keeps a second start request from reaching the service.
            if (!ServiceTools.isServiceRunning(context, LocationPushService::class.java))
                startService(Intent(baseContext, LocationPushService::class.java))
        } catch (e: Exception) {
            Logger.e("Location service start Error:  ${e.message}")
        }
    }

    override fun stopLocationUpdateService() {
        try {
            stopService(Intent(baseContext, LocationPushService::class.java))
        } catch (e: Exception) {
            Logger.e("Stop location serive Error:  ${e.message}")
        }
    }

    override fun openTimeSheet() {
        val intent = Intent(this, HomeActivity::class.java)
        intent.putExtra(AppHelper.MENU_POSTION_KEY, AppHelper.TIME_SHEET_TAB)
        intent.putExtra(AppHelper.DISABLE_POP_UP_KEY, true)
        // These flags start HomeActivity in a new task with the old stack cleared, so back does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun startNewTrip(nextTripModel: AssignmentModel) {
        // The location service is stopped before the next screen starts it again for its own trip.
        stopService(Intent(this, LocationPushService::class.java))
        // A fixed trip reopens this same class, and every other type goes to the normal details
        // screen; both read TRIP_ID and TRIP_NAME from the extras.
        val intent = if (nextTripModel.tripType == AppHelper.TRIP_TYPE_FIXED)
            Intent(this, FixedAssignmentDetailsActivity::class.java)
        else
            Intent(this, AssignmentDetailsNormalActivity::class.java)
        intent.putExtra(AppHelper.TRIP_ID, nextTripModel.id)
        intent.putExtra(AppHelper.TRIP_NAME, nextTripModel.name)
        startActivity(intent)
        // Finishing keeps this assignment off the back stack.
        finish()
    }

    override fun showAlert(status: String) {
        // Only the status "engaged" gets the localised message; any other status shows this fixed
        // text.
        var errorMessage = "Vehicle assign failed"
        if (status == "engaged") {
            errorMessage = getString(R.string.vehicle_engaged)
        }
        Old_ConfirmDialog.Builder().isConfirmationDialog(true)
                .setPositiveButtonText(getString(R.string.ok))
                .setMessage(errorMessage).setCancelAble(true).build()
                .show(supportFragmentManager.beginTransaction(), "vehicle engaged")
    }

    override fun closeScreen() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
    }

    override fun onDestroy() {
        // The player is released and cancelled before super. Cancelling clickScope stops
        // coroutines the click handlers started in it.
        mediaPlayer?.release()
        mediaPlayer = null
        clickScope.cancel()
        super.onDestroy()
    }
}

/**
 * Runs a status or details fetch on the worker thread. When it throws, the loading dialog is taken
 * down with the failed toast and null is returned, so the caller stops there.
 */
internal fun <T, M : Any> AnkoAsyncContext<T>.fetchOrFail(activity: FixedAssignmentDetailsActivity, fetch: () -> M): M? = try {
    // Because M is bound to Any and can't be null, a null result can only mean the fetch threw.
    fetch()
} catch (e: Exception) {
    Logger.e(e, "fetch failed")
    // The loading dialog and toast are views, so they are posted to the UI thread from this
    // worker.
    uiThread {
        activity.dismissLoadingDialog()
        activity.showToast(activity.getResourceText(R.string.failed))
    }
    null
}
