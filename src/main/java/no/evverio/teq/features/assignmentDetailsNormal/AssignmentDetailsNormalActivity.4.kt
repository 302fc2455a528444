package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.orhanobut.logger.Logger
import com.transitionseverywhere.Slide
import com.transitionseverywhere.TransitionManager
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import me.grantland.widget.AutofitTextView
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.features.assignmentDetailsNormal.flightDetails.FlightDetailsFragment
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getStringFromDate

class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView,
    OnMapReadyCallback, ViaPointListAdapter.ViaPointListener {

    /**
     * This holds an empty default model until real data replaces it, so the views show its default
     * values until then.
     */
    private var model: AssignmentDetailsModel = AssignmentDetailsModel()

    private fun showFlightDetails() {
        // The flight number comes from model.fligt. The "flight-details" tag is the name the
        // fragment is registered under in the fragment manager.
        FlightDetailsFragment.Builder()
            .setFlightNumber(model.fligt)
            .build()
            .show(supportFragmentManager, "flight-details")
    }

    /**
     * The status text from the model is shown unchanged, and no remaining time is computed here.
     */
    private fun showRemainingTimeToStartTrip() {
        findViewById<AutofitTextView>(R.id.tv_assignment_details_status).text = model.status
    }

    /**
     * set trip and stop times time in form
     */
    private fun refreshTripStepTimes() {
        // The mid-trip stop and restart rows are shown and filled only when bus_availability is
        // set. Otherwise they are hidden and their text views keep whatever they held before.
        if (model.bus_availability) {

            findViewById<LinearLayout>(R.id.busAvailibityPlannedLayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.busAvailibityActualLayout).visibility = View.VISIBLE

            // Each timestamp is written twice: once as time with TIME_PATTERN_HOUR_MINUTES and
            // once as day.month.year followed by the abbreviated weekday name, which depends on
            // the default locale.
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

        // The guard skips the tab swap when the planned layout is already visible, so tapping the
        // active tab does not replay the slide.
        if (findViewById<LinearLayout>(R.id.layout_planned_time).visibility != View.VISIBLE) {

            var bgColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.tab_hover_blue
            )
            var textColorActualTime = ContextCompat.getColor(
                applicationContext,
                R.color.text_blue
            )

            // The selected tab gets the tab_hover_blue background and the other tab gets text_blue
            // as its background.
            findViewById<TextView>(R.id.tv_assignment_details_show_planned_time).setBackgroundColor(bgColorActualTime)
            findViewById<TextView>(R.id.tv_assignment_details_show_actual_time).setBackgroundColor(textColorActualTime)

            // The transition must begin before the visibility changes below, or the change is
            // applied without animation.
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

        // This mirrors showPlannedTime. It does nothing while the actual layout is already
        // visible.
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


            // The actual layout slides in from the right and the planned layout from the left, so
            // they animate in opposite directions.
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
        // This shows a fixed toast text rather than a dialog.
        showToast("show warning dialog")
    }


    private var myLocationMarkerObserver: DisposableObserver<Location>? = null
    var myLocationMarker: Marker? = null

    var googleMap: GoogleMap? = null


    private fun requestLocationMarkerUpdate() {
    Logger.d("My location update in map")
    // The observer is created and subscribed only on the first call. Later calls only log, so
    // repeated calls never stack subscriptions, and the field is never reset to null.
    if (myLocationMarkerObserver == null) {
        myLocationMarkerObserver = object : DisposableObserver<Location>() {
            override fun onNext(location: Location) {
            val liveLocation = LatLng(location.latitude, location.longitude)
            // A location is applied only when both the map and the marker exist. Fixes that arrive
            // before then are dropped, not queued.
            googleMap?.also {
                myLocationMarker?.apply {
                    position = liveLocation
                    googleMap?.moveCamera(
                        CameraUpdateFactory.newLatLng(liveLocation)
                    )
                }
            }
            }

            // An error is only logged. After onError the observer receives no more locations, and
            // because the field stays non-null, later calls will not subscribe again.
            override fun onError(throwable: Throwable) {
            Logger.e("Error:  " + throwable.message)
            }

            override fun onComplete() {

            }
        }

        myLocationMarkerObserver?.also {
            if (hasLocationPermistion)
                // Location work is subscribed on the io scheduler but observed on the main thread,
                // because the marker and camera must be changed from the main thread.
                LocationHandler.getInstance().requestLocationUpdate()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(it)
            else {
                // without location permission, fall back to the last stored GPS position
                val liveLocation = LatLng(
                    PersistData.getStringData(this, AppHelper.gpsLastLat).toDouble(),
                    PersistData.getStringData(this, AppHelper.gpsLastLng).toDouble()
                )

                // This applies the same rule as onNext: nothing moves until both the map and the
                // marker are set.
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
}
