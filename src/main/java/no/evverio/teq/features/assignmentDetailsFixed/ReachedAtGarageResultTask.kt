/*
 * Runs on the UI thread with freshly fetched assignment details. If their tour status matches the
 * activity model's, the running trip and the model are marked reached-at-garage and the action is
 * reported. With location permission this goes through ReachedAtGarageLocationObserver, otherwise
 * it uses a stored or garage position. If the statuses differ, the user is alerted and the fetched
 * details are shown.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.LocationHandler
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.pushDataInFirebase
import org.jetbrains.anko.AnkoAsyncContext
import java.util.Date

class ReachedAtGarageResultTask(val outer: ReachedAtGarageFetchTask, val assignmentDetails: AssignmentDetailsModel) : (AnkoAsyncContext<CoroutineScope>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<CoroutineScope>) {
        // Five outer steps lead through the fetch, UI and async tasks and the handler to the
        // activity, whose members this block uses.
        outer.outer.outer.outer.outer.run {
            dismissLoadingDialog()
            if (model.tourStatus.equals(assignmentDetails.tourStatus)) {
                /*Only the running trip is allowed to perform action*/
                runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                model.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                /* before sending first get GPS data and then send*/
                if (hasLocationPermistion) {
                    // The location is requested on the io scheduler and delivered on the main
                    // thread, where the observer sends the action.
                    LocationHandler.getInstance().getCurrentLocation()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(ReachedAtGarageLocationObserver(this@ReachedAtGarageResultTask))
                } else {
                    AppHelper.isGPSEnable = false
                    /* if permission is not given then send last known GPS data from the app*/
                    val location = Location("")
                    // Uses the stored last latitude, or the garage latitude when the stored text
                    // is not a number, so "abc" gives garage_lat.
                    location.latitude = PersistData.getStringData(this@ReachedAtGarageResultTask.outer.outer.outer.outer.outer, AppHelper.gpsLastLat).toDoubleOrNull() ?: model.garage_lat
                    location.longitude = PersistData.getStringData(this@ReachedAtGarageResultTask.outer.outer.outer.outer.outer, AppHelper.gpsLastLng).toDoubleOrNull() ?: model.garage_long
                    pushDataInFirebase(location)
                    presenter.requestNormalTripAction(model.id, model.tripType.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "", getDeviceUUID())
                }
            } else {
                /* the status has changed meanwhile, show the updated assignment */
                showAlartForTripUPdate(assignmentDetails)
                // The fetched details replace the model before it is displayed.
                model = assignmentDetails
                displayDetails(model)
            }
        }
    }
}
