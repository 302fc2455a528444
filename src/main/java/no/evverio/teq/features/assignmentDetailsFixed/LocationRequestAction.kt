/*
 * Closes the current fixed trip at the garage and starts the next one. It uses the device location
 * when permission is granted, and otherwise the last stored coordinates. Both branches compare the
 * model on outer.outer.outer with startUpData.runningTrip, and fetch fresh assignment details in
 * the background when the running trip is missing or has another name. When tour statuses match,
 * the shared runningTripModel is pointed at the model, two garage status pushes go out in order,
 * and the presenter's finishTripAndStartNext is called. Otherwise the newer trip data replaces the
 * model and is shown with an alert.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import com.orhanobut.logger.Logger
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.LocationHandler
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import android.location.Location

/**
 * Implements a function taking a CoroutineScope, so it can be passed where such a lambda is
 * expected. asyncContext is used only by the no-permission branch to start its background fetch.
 */
class LocationRequestAction(private val outer: StartNewTripFetch, private val asyncContext: AnkoAsyncContext<CoroutineScope>) : (CoroutineScope) -> Unit {
    override fun invoke(it: CoroutineScope) {
        if (outer.outer.outer.hasLocationPermistion) {
            // The observer may receive several locations, and it disposes itself only after the
            // trip has been finished.
            val observer = object : DisposableObserver<Location>() {
                override fun onComplete() {

                }

                override fun onNext(location: Location) {
                    PersistData.setStringData(outer.outer.outer, AppHelper.gpsLastLat, location.latitude.toString() + "")
                    PersistData.setStringData(outer.outer.outer, AppHelper.gpsLastLng, location.longitude.toString() + "")
                    AppHelper.isGPSEnable = true

                    // check trip status against the running trip, or fetch it when it is another trip
                    if (outer.outer.outer.startUpData.runningTrip == null || outer.outer.outer.startUpData.runningTrip?.name != outer.outer.outer.model.name) {
                        // Reached when there is no running trip or it has another name, so the
                        // server copy is fetched on a background thread before deciding.
                        outer.outer.outer.showLoadingDialog()
                        doAsync {

                            // A null result from fetchOrFail ends the background block here, so
                            // the UI step below does not run for this location.
                            val model = fetchOrFail(outer.outer.outer) { CustomRetrofitCall.getAssignmentDetailsData(outer.outer.outer.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync

                            uiThread {
                                outer.outer.outer.dismissLoadingDialog()

                                // Equal tour statuses mean the shown model is current and the trip
                                // can be closed; any difference means the fetched data is used
                                // instead.
                                if (outer.outer.outer.model.tourStatus == model.tourStatus) {
                                    // This assigns a reference, not a copy, so the tourStatus
                                    // writes below also change outer.outer.outer.model.
                                    runningTripModel = outer.outer.outer.model

                                    // The status is set to back-to-garage and pushed, then set to
                                    // reached-at-garage and pushed again, so two updates go out in
                                    // that order with the same location.
                                    runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                                    pushDataInFirebase(location)

                                    runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                                    pushDataInFirebase(location)

                                    outer.outer.outer.presenter.finishTripAndStartNext(outer.outer.outer.model.id, outer.outer.outer.model.tripType.toLowerCase(), location, outer.outer.nextTripModel)
                                    // Stops this observer from handling later locations once the
                                    // trip is finished; in the alert branch it stays subscribed.
                                    dispose()
                                } else {
                                    // Shows the fetched trip, makes it the local model and
                                    // redraws, without finishing anything.
                                    outer.outer.outer.showAlartForTripUPdate(model)
                                    outer.outer.outer.model = model
                                    outer.outer.outer.displayDetails(outer.outer.outer.model)
                                }
                            }
                        }
                    } else if (outer.outer.outer.model.tourStatus == outer.outer.outer.startUpData.runningTrip?.tourStatus) {
                        runningTripModel = outer.outer.outer.model

                        runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                        pushDataInFirebase(location)

                        runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                        pushDataInFirebase(location)

                        outer.outer.outer.presenter.finishTripAndStartNext(outer.outer.outer.model.id, outer.outer.outer.model.tripType.toLowerCase(), location, outer.outer.nextTripModel)
                        dispose()
                    } else {
                        // runningTrip is non-null here because the first condition already caught
                        // null, so the !! holds.
                        outer.outer.outer.showAlartForTripUPdate(outer.outer.outer.startUpData.runningTrip!!)
                        outer.outer.outer.model = outer.outer.outer.startUpData.runningTrip!!
                        outer.outer.outer.displayDetails(outer.outer.outer.model)
                    }
                }

                // Errors are only logged and shown as a toast; the trip stays unfinished.
                override fun onError(e: Throwable) {
                    Logger.e("Error:  " + e.message)
                    outer.outer.outer.showToast("Error:  " + e.message)
                }
            }
            // The location is requested on the io scheduler and delivered on the main thread, so
            // onNext can touch the UI directly.
            LocationHandler.getInstance().getCurrentLocation()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer)

        } else {
            // Without permission, GPS is marked off and a location is built from the last stored
            // coordinates.
            AppHelper.isGPSEnable = false
            val location = Location("")
            location.latitude = PersistData.getStringData(outer.outer.outer, AppHelper.gpsLastLat).toDoubleOrNull() ?: outer.outer.outer.model.garage_lat
            location.longitude = PersistData.getStringData(outer.outer.outer, AppHelper.gpsLastLng).toDoubleOrNull() ?: outer.outer.outer.model.garage_long

            if (outer.outer.outer.startUpData.runningTrip == null || outer.outer.outer.startUpData.runningTrip?.name != outer.outer.outer.model.name) {
                outer.outer.outer.showLoadingDialog()
                // Same decision as in the permission branch, but the fetch runs through
                // asyncContext, and there is no observer to dispose afterwards.
                asyncContext.doAsync {

                    val model = fetchOrFail(outer.outer.outer) { CustomRetrofitCall.getAssignmentDetailsData(outer.outer.outer.tripId, TRIP_TYPE_FIXED) } ?: return@doAsync

                    uiThread {
                        outer.outer.outer.dismissLoadingDialog()

                        if (outer.outer.outer.model.tourStatus == model.tourStatus) {
                            runningTripModel = outer.outer.outer.model

                            runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                            pushDataInFirebase(location)

                            runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                            pushDataInFirebase(location)

                            outer.outer.outer.presenter.finishTripAndStartNext(outer.outer.outer.model.id, outer.outer.outer.model.tripType.toLowerCase(), location, outer.outer.nextTripModel)
                        } else {
                            outer.outer.outer.showAlartForTripUPdate(model)
                            outer.outer.outer.model = model
                            outer.outer.outer.displayDetails(outer.outer.outer.model)
                        }
                    }
                }
            } else if (outer.outer.outer.model.tourStatus == outer.outer.outer.startUpData.runningTrip?.tourStatus) {
                runningTripModel = outer.outer.outer.model

                runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                pushDataInFirebase(location)

                runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                pushDataInFirebase(location)

                outer.outer.outer.presenter.finishTripAndStartNext(outer.outer.outer.model.id, outer.outer.outer.model.tripType.toLowerCase(), location, outer.outer.nextTripModel)
            } else {
                // Non-null for the same reason as in the permission branch.
                outer.outer.outer.showAlartForTripUPdate(outer.outer.outer.startUpData.runningTrip!!)
                outer.outer.outer.model = outer.outer.outer.startUpData.runningTrip!!
                outer.outer.outer.displayDetails(outer.outer.outer.model)
            }
        }
    }

}
