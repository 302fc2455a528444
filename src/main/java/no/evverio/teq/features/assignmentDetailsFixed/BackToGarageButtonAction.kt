/*
 * Handles the back-to-garage action on the fixed-assignment screen. It checks the network, fetches
 * status data in the background, then decides on the UI thread whether this assignment is the
 * running trip. In both cases the action goes ahead only when the screen's tour status matches the
 * server's; otherwise the newer trip data replaces the activity's model and is shown again. When
 * it goes ahead, the location comes from a fresh GPS fix, or without permission from saved
 * coordinates or the garage. That location is pushed to Firebase and sent to the presenter as a
 * "backtogarage" request. State lives on the activity and in shared globals such as
 * runningTripModel and myVehiclePrimaryKey.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import android.view.View
import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.LocationHandler
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Date

/**
 * Holds no state of its own; every read and write goes through the wrapped activity and shared
 * globals.
 */
class BackToGarageButtonAction(private val activity: FixedAssignmentDetailsActivity) {

    /**
     * Declared as an operator extension on a CoroutineScope, and that scope becomes the receiver
     * of the second background task below.
     */
    suspend operator fun CoroutineScope.invoke(view: View?) {

        // With no network the tap is ignored, and this method shows neither a dialog nor a
        // message.
        if (!activity.isNetworkAvailable()) {
            return
        } else {

            activity.showLoadingDialog()

            // Network calls run off the main thread, and anything that touches views is posted
            // back with uiThread.
            doAsync {

                // When fetchOrFail yields null, the labelled return ends this task, so no branch
                // below runs and no trip action is sent.
                activity.startUpData = fetchOrFail(activity) { CustomRetrofitCall.getStatusUpData(activity) } ?: return@doAsync
                // The shared vehicle key is set from this fetch before any UI-thread step runs.
                myVehiclePrimaryKey = activity.startUpData.vehiclePrimaryKeyId
                uiThread {

                    /*No running trip, or a different one: reload this assignment's details*/
                    if (activity.startUpData.runningTrip==null || activity.startUpData.runningTrip!!.name !=activity.model.name) {

                        activity.showLoadingDialog()
                        // This assignment is not the running trip, so its current details are
                        // fetched by tripId to compare statuses.
                        this@invoke.doAsync {

                            val data = fetchOrFail(activity) { CustomRetrofitCall.getAssignmentDetailsData(activity.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync
                            uiThread {
                                activity.dismissLoadingDialog()

                                // Matching statuses mean the screen is current and the action is
                                // sent. A mismatch, such as local status A against server status
                                // B, means the trip has changed, so nothing is sent.
                                if (activity.model.tourStatus == data.tourStatus) {


                                    if (activity.hasLocationPermistion) {
                                        // The fix is fetched on io and delivered on the main
                                        // thread, so onNext may touch the activity and its
                                        // presenter.
                                        LocationHandler.getInstance().getCurrentLocation().subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(object : DisposableObserver<Location>() {
                                                    override fun onNext(t: Location) {

                                                        // The coordinates are saved as text so the
                                                        // no-permission path can later read them back as its
                                                        // fallback location.
                                                        PersistData.setStringData(activity, AppHelper.gpsLastLat, "" + t.latitude)
                                                        PersistData.setStringData(activity, AppHelper.gpsLastLng, "" + t.longitude)

                                                        AppHelper.isGPSEnable = true

                                                        // The shared running trip changes only when one is
                                                        // held; a null runningTripModel stays null.
                                                        runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE

                                                        pushDataInFirebase(t)
                                                        activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType.toLowerCase(), "backtogarage", Date(), t, "", activity.getDeviceUUID())
                                                        // Disposing after the first fix means one location
                                                        // triggers one back-to-garage request even if the
                                                        // source emits more.
                                                        dispose()

                                                    }

                                                    override fun onComplete() {}

                                                    // On a location error only a log entry and a toast
                                                    // appear. No request is sent, and the loading dialog
                                                    // has already been dismissed.
                                                    override fun onError(e: Throwable) {

                                                        Logger.e("Error:  " + e.message)
                                                        activity.showToast("Error:  " + e.message)
                                                    }
                                                })

                                    } else {

                                        AppHelper.isGPSEnable = false

                                        // Without permission, a Location with an empty provider
                                        // name is built from the last coordinates saved by an
                                        // earlier fix, or from the garage if none were stored or
                                        // the text is not a number.
                                        val location = Location("")
                                        location.latitude = PersistData.getStringData(activity, AppHelper.gpsLastLat).toDoubleOrNull() ?: activity.model.garage_lat

                                        location.longitude = PersistData.getStringData(activity, AppHelper.gpsLastLng).toDoubleOrNull() ?: activity.model.garage_long


                                        runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE

                                        pushDataInFirebase(location)
                                        // This sends the same request as the GPS path, but with
                                        // the built location; the saved coordinates are not
                                        // updated here.
                                        activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType.toLowerCase(), "backtogarage", Date(), location, "", activity.getDeviceUUID())

                                    }


                                } else {

                                    // The server's newer details are shown in an alert, then
                                    // replace the model and redraw the screen, so a second tap
                                    // compares against the fresh status.
                                    activity.showAlartForTripUPdate(data)

                                    activity.model = data
                                    activity.displayDetails(activity.model)
                                }

                            }
                        }

                    }


                    /*The running trip is this assignment*/
                    else if (activity.startUpData.runningTrip!!.name == activity.model.name) {

                        // This is reached only when a running trip exists with this assignment's
                        // name, so the non-null assertion cannot fail here. No second fetch is
                        // needed because the status data already holds that trip.
                        activity.dismissLoadingDialog()

                        // The comparison uses the running trip's status from the status data
                        // instead of fetching the assignment again.
                        if (activity.model.tourStatus == activity.startUpData.runningTrip?.tourStatus) {

                            if (activity.hasLocationPermistion) {
                                LocationHandler.getInstance().getCurrentLocation().subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(object : DisposableObserver<Location>() {
                                            override fun onNext(t: Location) {

                                                PersistData.setStringData(activity, AppHelper.gpsLastLat, "" + t.latitude)
                                                PersistData.setStringData(activity, AppHelper.gpsLastLng, "" + t.longitude)

                                                AppHelper.isGPSEnable = true

                                                runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE

                                                pushDataInFirebase(t)

                                                activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType.toLowerCase(), "backtogarage", Date(), t, "", activity.getDeviceUUID())
                                                dispose()

                                            }

                                            override fun onComplete() {}

                                            override fun onError(e: Throwable) {

                                                Logger.e("Error:  " + e.message)
                                                activity.showToast("Error:  " + e.message)
                                            }
                                        })

                            } else {

                                AppHelper.isGPSEnable = false

                                val location = Location("")
                                // For example, a saved value of "59.91" becomes 59.91, while an
                                // empty or non-numeric value falls back to the model's garage
                                // latitude.
                                location.latitude = PersistData.getStringData(activity, AppHelper.gpsLastLat).toDoubleOrNull() ?: activity.model.garage_lat

                                location.longitude = PersistData.getStringData(activity, AppHelper.gpsLastLng).toDoubleOrNull() ?: activity.model.garage_long


                                runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE


                                pushDataInFirebase(location)

                                activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType.toLowerCase(), "backtogarage", Date(), location, "", activity.getDeviceUUID())


                            }
                        } else {
                            // The running trip from the status data becomes the model, so this
                            // screen now shows that trip's state and a later tap compares against
                            // it.
                            activity.showAlartForTripUPdate(activity.startUpData.runningTrip!!)

                            activity.model = activity.startUpData.runningTrip!!
                            activity.displayDetails(activity.model)
                        }
                    }

                }
            }

        }
    }
}
