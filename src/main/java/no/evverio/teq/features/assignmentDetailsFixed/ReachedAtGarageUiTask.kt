package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.LocationHandler
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import java.util.Date

class ReachedAtGarageUiTask(val outer: ReachedAtGarageAsyncTask, val scope : AnkoAsyncContext<CoroutineScope>) : (CoroutineScope) -> Unit {

    override fun invoke(it: CoroutineScope) {
        outer.outer.outer.run {
            dismissLoadingDialog()
            /* status has been fetched */

            /*check if the assignment is already running*/
            if (startUpData.runningTrip != null && startUpData.runningTrip?.name.equals(model.name)) {
                // The action goes ahead only when the local status matches the server's running
                // trip. Otherwise the server copy replaces the shown model.
                if (model.tourStatus.equals(startUpData.runningTrip?.tourStatus)) {
                    /*Only the running trip is allowed to perform action*/
                    runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                    // Both the shared running trip and the shown model are marked before any
                    // location is requested, so the new status is already in place when it is
                    // sent.
                    model.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                    /* before sending first get GPS data and then send*/
                    if (hasLocationPermistion) {
                        LocationHandler.getInstance().getCurrentLocation()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(ReachedAtGarageObserver(this))
                    } else {
                        AppHelper.isGPSEnable = false
                        /* if permission is not given then send last known GPS data from the app*/
                        val location = Location("")
                        location.latitude = PersistData.getStringData(this@ReachedAtGarageUiTask.outer.outer.outer, AppHelper.gpsLastLat).toDoubleOrNull() ?: model.garage_lat
                        location.longitude = PersistData.getStringData(this@ReachedAtGarageUiTask.outer.outer.outer, AppHelper.gpsLastLng).toDoubleOrNull() ?: model.garage_long
                        pushDataInFirebase(location)
                        // The location sent here is the last saved one, not a current fix.
                        presenter.requestNormalTripAction(model.id, model.tripType.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "", getDeviceUUID())
                    }
                } else {
                    /* the running trip has another status, show the updated trip */
                    showAlartForTripUPdate(startUpData.runningTrip!!)
                    model = startUpData.runningTrip!!
                    displayDetails(model)
                }
            } else {
                /* no matching running trip, fetch the assignment details again */
                showLoadingDialog()
                // With no matching running trip, the assignment is fetched again and compared in
                // ReachedAtGarageResultTask.
                scope.doAsync { ReachedAtGarageFetchTask(this@ReachedAtGarageUiTask).invoke(this) }
            }
        }
    }
}
