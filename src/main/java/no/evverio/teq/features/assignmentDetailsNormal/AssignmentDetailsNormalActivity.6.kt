package no.evverio.teq.features.assignmentDetailsNormal

import android.content.Intent
import android.location.Location
import android.view.View
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.OnMapReadyCallback
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_assignment_details_normal.*
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.ConfirmationDialog
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_STATUS_COMPLETED
import no.evverio.teq.utils.TRIP_STATUS_CLOSED
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView, OnMapReadyCallback,
    ViaPointListAdapter.ViaPointListener {

    @Inject
    lateinit var presenter: NormalAssignmentPresenter<NormalAssignmentMvpView>
    var model: AssignmentDetailsModel = AssignmentDetailsModel()
    /**
     * Every show*Button method hides all trip buttons first and then shows only the ones for that
     * step. This keeps exactly one step action visible.
     */
    override fun showMidTripStopButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_assignment_details_trip_mid_stop.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.you_have_stop_mid_state)
        tv_assignment_details_trip_mid_stop.onClick { showMidTripStopButtonAction() }
        refreshTripStepTimes()
    }

    override fun showMidTripStartButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_assignment_details_trip_mid_start.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getString(R.string.you_have_started_mid_state)
        tv_assignment_details_trip_mid_start.onClick { showMidTripStartButtonAction() }
        refreshTripStepTimes()
    }

    override fun showReachedDestinationButton() {
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        model.bus_availability
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_reached_destination.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_customer_picked_up)
        tv_reached_destination.onClick { showReachedDestinationButtonAction() }
        // The back-to-garage step has no abort button. From here the trip can only move forward.
        refreshTripStepTimes() } override fun showBackToGarageButton() { model.tripStatus = TRIP_STATUS_RUNNING; hideAllTripConductButton()
        tv_back_to_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_reached_at_destination)
        tv_assignment_details_trip_status.invalidate()
        tv_back_to_garage.onClick { showBackToGarageButtonAction() }
        // Loads the following trips for today while the driver returns to the garage.
        presenter.getNextTripList(Date(),model.id)
        refreshTripStepTimes() }
    /**
     * The reached-at-garage step is the point where the local status becomes completed. The
     * earlier steps leave it running.
     */
    override fun showReachedAtGarageButton() { model.tripStatus = TRIP_STATUS_COMPLETED; hideAllTripConductButton()
        tv_reached_at_garage.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_back_to_garage)
        refreshTripStepTimes()
        tv_reached_at_garage.onClick { showReachedAtGarageButtonAction() } }
    fun showTripAbortedButton() { hideAllTripConductButton()
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_abort)
        tv_assignment_details_status.text = getResourceText(R.string.cancelled)
    }

    override fun showTripCompleteButton() { hideAllTripConductButton(); tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_complete)
        tv_assignment_details_status.text = getResourceText(R.string.completed) }
    /**
     * Closed or completed trips always use the normal text colour, even when an alarm is set. The
     * status is lowercased before comparing, so it matches only when the constants are lowercase.
     */
    private fun checkAlarm() {
        var color = ContextCompat.getColor(this, R.color.black)
        if (model.alarmType.toLowerCase() == "alarm") {
            color = ContextCompat.getColor(this, R.color.ic_alarm)
        }
        if (model.tripStatus.toLowerCase() == TRIP_STATUS_CLOSED || model.tripStatus.toLowerCase() == TRIP_STATUS_COMPLETED) {
            color = ContextCompat.getColor(this, R.color.text_normal)
        }
        tv_assignment_details_trip_status.setTextColor(color)
    }

    /**
     * The confirmation dialog does not block this call: processTripAction runs right after show()
     * whether or not the user answers it.
     */
    internal fun requestTripAction(tripTourStatus: String, abortReason: String = "") {
        if (tripTourStatus == TRIP_TOUR_STARTED)
            ConfirmationDialog.Builder()
                    .setTitle(getString(R.string.vehicle_not_match_title))
                    .setMessage(getString(R.string.vehicle_not_match_message))
                    .setPositiveButtonText(getString(R.string.ok))
                    .setVehicleNumber(model.vehicleNumber)
                    .setVehicleId(model.vehicleNo.toString())
                    .setListener(ConfirmationDialogListener())
                    .build()
                    .show(supportFragmentManager, "vehicle not match")
        processTripAction(tripTourStatus, abortReason)
    }

    /**
     * Sends one trip action to the presenter with a position. Live GPS is tried first, then the
     * stored last position, then the garage coordinates.
     */
    private fun processTripAction(tripTourStatus: String, abortReason: String = "") {
        // A new trip starts from an empty stored location, so nothing left from a previous trip
        // reaches it.
        if (tripTourStatus == TRIP_TOUR_STARTED) {
            PersistData.clearLocationData(this)
        }
        if (hasLocationPermistion) {
            // Only the first fix is used. dispose() in onNext stops the subscription, so each call
            // sends at most one request from here.
            LocationHandler.getInstance().getCurrentLocation().subscribe(object : DisposableObserver<Location>() {
                override fun onNext(location: Location) {
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat, "" + location.latitude)
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng, "" + location.longitude)
                    AppHelper.isGPSEnable = true
                    // runningTripModel must point at this model before the presenter call and
                    // before its tourStatus is updated below.
                    runningTripModel = model
                    presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, deviceUUID)
                    // The start action skips the tourStatus update and the Firebase push. All
                    // other actions do both.
                    if(tripTourStatus!=TRIP_TOUR_STARTED) {
                        runningTripModel?.tourStatus = tripTourStatus
                        pushDataInFirebase(location)
                    }
                    dispose()
                } override fun onError(e: Throwable) {

                    AppHelper.isGPSEnable = false
                    // Fall back to the garage position when no location is available
                    val location = Location("")
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat, "" + model.garage_lat)
                    PersistData.setStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng, "" + model.garage_long)
                    location.latitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLat).toDouble()
                    location.longitude = PersistData.getStringData(this@AssignmentDetailsNormalActivity, AppHelper.gpsLastLng).toDouble()
                    runningTripModel = model
                    presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, deviceUUID)
                    if(tripTourStatus!=TRIP_TOUR_STARTED) {
                        runningTripModel?.tourStatus = tripTourStatus
                        pushDataInFirebase(location)
                    }
                    // The request above has already been sent with the garage position. This toast
                    // only reports that no live fix was available.
                    showToast(getResourceText(R.string.failed))
                } override fun onComplete() { Logger.d("request trip action completed...@@@")
                }
            })
        } else {
            AppHelper.isGPSEnable = false
            val location = Location("")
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

            runningTripModel = model
            presenter.requestTripAction(model.id, "normal", tripTourStatus, Date(), location, abortReason, deviceUUID)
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
        // Clearing the task makes HomeActivity the only screen left, so Back does not return to
        // this trip.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }
}
