package no.evverio.teq.features.assignmentDetailsNormal

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_assignment_details_normal.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection.SelectViaPointAdapter
import no.evverio.teq.features.assignmentDetailsNormal.viaPointSelection.SelectViaPointDialog
import no.evverio.teq.features.displayAttachedFile.DisplayAttachedFileActivity
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.ServiceTools
import no.evverio.teq.utils.TRIP_STATUS_COMPLETED
import no.evverio.teq.utils.TRIP_STATUS_PENDING
import no.evverio.teq.utils.TRIP_STATUS_RUNNING
import no.evverio.teq.utils.TRIP_STATUS_WAITING
import no.evverio.teq.utils.TRIP_TOUR_ARRIVED_TO_CUSTOMER
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_DESTINATION
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.context
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.indeterminateProgressDialog
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread
import javax.inject.Inject

/**
 * Shows a normal assignment's details and map, and the buttons that move the trip through its steps.
 */
class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView, OnMapReadyCallback, ViaPointListAdapter.ViaPointListener {

    @Inject
    lateinit var presenter: NormalAssignmentPresenter<NormalAssignmentMvpView>

    var googleMap: GoogleMap? = null

    private var myLocationMarker: Marker? = null

    private var model = AssignmentDetailsModel()

    override fun drawViaPointPathOnMap() {
        // This check ignores case, while openMapWithDirection compares trip status exactly.
        if (model.tripStatus.toLowerCase() == TRIP_STATUS_RUNNING.toLowerCase())
            requestLocationMarkerUpdate()
        else {
            Logger.d("My location update in map  ===  NOT")
            // The via points are copied into LatLng values on the calling thread, so the
            // background block never reads model.viaPointList.
            val coordinates = (0 until model.viaPointList.size).map { model.viaPointList[it] }
                    .map { LatLng(it.latitude, it.longitude) }
            doAsync {
                val tripPath = PolylineOptions()
                        .addAll(
                                coordinates
                        )
                        .width(8f)
                        .color(Color.BLUE)
                        .geodesic(true)
                // The polyline is added on the UI thread through the receiver passed to uiThread.
                // The null-safe call skips drawing if the map is not ready.
                uiThread { it.googleMap?.addPolyline(tripPath) }
            }
        }
    }

    override fun openMapWithDirection() {
        if (model.tripStatus == TRIP_STATUS_WAITING || model.tripStatus == TRIP_STATUS_PENDING || model.tourStatus == TRIP_TOUR_STARTED || model.tourStatus == TRIP_TOUR_ARRIVED_TO_CUSTOMER) {
            // Navigating needs at least one via point; with an empty viaPointList this index
            // throws. Before the trip runs, the target is the first via point.
            val uri = Uri.parse("google.navigation:q=${model.viaPointList[0].latitude},${model.viaPointList[0].longitude}")
            openMap(uri)
        } else if (model.tripStatus == TRIP_STATUS_RUNNING || model.tourStatus == TRIP_TOUR_REACHED_AT_DESTINATION || model.tourStatus == TRIP_TOUR_BACK_TO_GARAGE || model.tourStatus == TRIP_TOUR_REACHED_AT_GARAGE || model.tripStatus == TRIP_STATUS_COMPLETED) {
            val uri = Uri.parse("google.navigation:q=${model.missionPointDLat},${model.missionPointDLng}")
            openMap(uri)
        } else {
            // With more than two via points, the driver chooses among the inner points only.
            // subList(1, size - 1) leaves out the first and last, so five points give the choices
            // at indices 1 to 3.
            if (model.viaPointList.size > 2) {
                val dialog = SelectViaPointDialog()
                dialog.setViaPointList(model.viaPointList.subList(1, model.viaPointList.size - 1))
                dialog.setListener(object : SelectViaPointAdapter.SelectViaPointCallBacks {
                    override fun onViaPointSelect(selectedViaPointModel: ViaPointModel) {
                        val uri = Uri.parse("google.navigation:q=${selectedViaPointModel.latitude},${selectedViaPointModel.longitude}")
                        openMap(uri)
                        dialog.dismiss()
                    }
                })
                dialog.show(supportFragmentManager, "select_via_point")
            } else {
                // With exactly two via points, index 1 is the last one. With fewer than two, this
                // index throws.
                val uri = Uri.parse("google.navigation:q=${model.viaPointList[1].latitude},${model.viaPointList[1].longitude}")
                openMap(uri)
            }
        }
    }

    fun openMap(directionUri: Uri) {
        val mapIntent = Intent(Intent.ACTION_VIEW, directionUri)
        // Pinning the package sends the intent only to the Google Maps app. resolveActivity
        // returns null when that app is missing, so a toast is shown instead of startActivity
        // throwing.
        mapIntent.setPackage("com.google.android.apps.maps")
        if (mapIntent.resolveActivity(packageManager) != null) {
            startActivity(mapIntent)
        } else {
            showToast(getResourceText(R.string.message_map_not_found))
        }
    }


    override fun focusMarkerOnMap(position: Int) {
        // position indexes viaPointList and must be in range.
        val coordinate = LatLng(model.viaPointList[position].latitude, model.viaPointList[position].longitude)
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 13f))
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // The map is stored before drawViaPointPathOnMap runs, because that method draws through
        // this field.
        this.googleMap = googleMap
        val dhaka = LatLng(23.81, 90.41)
        // The camera starts on a fixed point until the via points are drawn.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(dhaka, 13f))
        val settings = googleMap.uiSettings
        settings.isMyLocationButtonEnabled = true
        myLocationMarker = googleMap.addMarker(MarkerOptions().position(dhaka))
        drawViaPointPathOnMap()
    }


    override fun onViaPointClick(position: Int) {
        focusMarkerOnMap(position)
    }


    override fun displayAttachedFile(sequence: Int) {
        presenter.requestForAttachedFile(getTripName(),sequence)
    }

    override fun showSign() {
        val intent = Intent(this, DisplayAttachedFileActivity::class.java)
        intent.putExtra("attached_type", "sign")
        intent.putExtra("sign", model.sign)
        startActivity(intent)
    }


    override fun startLocationUpdateService() {
        try {
            // The running check avoids sending a second start request. Any exception here is
            // logged and not rethrown.
            if (!ServiceTools.isServiceRunning(context, LocationPushService::class.java))
                startService(Intent(baseContext, LocationPushService::class.java))

        } catch (e: Exception) {
            Logger.e("Location service start Error:  ${e.message}")
        }
    }

    override fun stopLocationUpdateService() {
        try {
            // Stopping a service that is not running returns without error. Failures are logged.
            stopService(Intent(baseContext, LocationPushService::class.java))

        } catch (e: Exception) {
            Logger.e("Stop location serive Error:  ${e.message}")
        }
    }

    override fun onTripAccepted() {
        showTripStartButton()
    }

    override fun onTripRejected() {
        hideAllTripConductButton()
        showRemainingTimeToStartTrip()
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
    }

    /**
     * Every show method calls this first to hide all step buttons, then makes its own button
     * visible.
     */
    override fun hideAllTripConductButton() {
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
        // This raw status text is a placeholder. Callers usually overwrite it with a resource
        // string right after.
        tv_assignment_details_trip_status.text = model.tripStatus

        // Accept and reject handlers are registered here, on every call. onClick replaces the
        // previous listener, so repeated calls do not stack handlers.
        tv_assignment_details_trip_accept.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_accept))
                    .positiveText(getResourceText(R.string.ok))
                    .positiveColorRes(R.color.colorAccent)
                    .onPositive { materialDialog, _ ->
                        materialDialog.dismiss()
                        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_start_waiting)
                        showTripStartButton()
                        indeterminateProgressDialog(getResourceText(R.string.please_wait))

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
                        // Rejecting goes back through the same reset as the initial state.
                        hideAllTripConductButton()
                        showRemainingTimeToStartTrip()
                        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_reject)
                    }
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        tv_assignment_details_trip_abort.onClick {
            showToast("Will Open Abort_trip mvp")
        }
        checkAlarm()

    }

    override fun showTripStartButton() {
        // The reset comes first because hideAllTripConductButton would hide the start button
        // again.
        hideAllTripConductButton()
        showRemainingTimeToStartTrip()
        tv_assignment_details_trip_start.visibility = View.VISIBLE
        tv_assignment_details_trip_start.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_start_trip))
                    .positiveText(getResourceText(R.string.ok))
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ ->
                        model.tripStatus = TRIP_STATUS_WAITING
                        materialDialog.dismiss()
                        // A new trip shows the start button again. Otherwise tour status is
                        // checked before trip status, so the arrived and reached tour states win
                        // over pending or completed.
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
        // This runs after the reset so it replaces the raw status text set there.
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_accept)
        refreshTripStepTimes()
    }

    override fun showReachedToCustomerButton() {
        // Trip status is set to running before the reset. The reset then briefly shows the running
        // status text, which the next lines replace. Map drawing will now take the location-update
        // branch.
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_arrive_to_customer.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_trip_start)

        tv_arrive_to_customer.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_complete_trip))
                    .positiveText(getResourceText(R.string.ok))
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        refreshTripStepTimes()
    }

    override fun showCustomerPickUpButton() {
        // As in showReachedToCustomerButton, the trip is marked running before the buttons are
        // reset.
        model.tripStatus = TRIP_STATUS_RUNNING
        hideAllTripConductButton()
        tv_assignment_details_trip_abort.visibility = View.VISIBLE
        tv_customer_picked_up.visibility = View.VISIBLE
        tv_assignment_details_trip_status.text = getResourceText(R.string.message_customer_pick_up)

        // Setting the listener again on later calls replaces the earlier one.
        tv_customer_picked_up.onClick {
            MaterialDialog.Builder(this@AssignmentDetailsNormalActivity)
                    .content(getResourceText(R.string.message_confirm_pickup))
                    .positiveText(getResourceText(R.string.ok))
                    .negativeText(getResourceText(R.string.cancel))
                    .onNegative { materialDialog, _ -> materialDialog.dismiss() }
                    .build()
                    .show()
        }
        refreshTripStepTimes()
    }
}
