/*
 * Receives the device location for the reached-at-garage action and reports it. A fix is saved as
 * the last known GPS point, pushed to Firebase and sent with the action through the activity's
 * presenter. An error sends the saved point, or the garage coordinates, instead. The activity is
 * reached by six outer steps from the result task that subscribed this observer.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import io.reactivex.observers.DisposableObserver
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.pushDataInFirebase
import java.util.Date

class ReachedAtGarageLocationObserver(val outer: ReachedAtGarageResultTask) : DisposableObserver<Location>() {
    override fun onComplete() {
    }

    override fun onNext(t: Location) {
        t.run {
            PersistData.setStringData(outer.outer.outer.outer.outer.outer, AppHelper.gpsLastLat, "" + latitude)
            PersistData.setStringData(outer.outer.outer.outer.outer.outer, AppHelper.gpsLastLng, "" + longitude)
            AppHelper.isGPSEnable = true
            pushDataInFirebase(t)
            outer.outer.outer.outer.outer.outer.presenter.requestNormalTripAction(outer.outer.outer.outer.outer.outer.model.id, outer.outer.outer.outer.outer.outer.model.tripType.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), t, "", outer.outer.outer.outer.outer.outer.getDeviceUUID())
            // Disposing after the first fix means later locations do not send the action again.
            dispose()
        }
    }

    override fun onError(e: Throwable) {
        AppHelper.isGPSEnable = false
        val location = Location("")
        // Falls back to the garage coordinates when the stored value does not parse as a number.
        location.latitude = PersistData.getStringData(outer.outer.outer.outer.outer.outer, AppHelper.gpsLastLat).toDoubleOrNull() ?: outer.outer.outer.outer.outer.outer.model.garage_lat
        location.longitude = PersistData.getStringData(outer.outer.outer.outer.outer.outer, AppHelper.gpsLastLng).toDoubleOrNull() ?: outer.outer.outer.outer.outer.outer.model.garage_long
        pushDataInFirebase(location)
        outer.outer.outer.outer.outer.outer.presenter.requestNormalTripAction(outer.outer.outer.outer.outer.outer.model.id, outer.outer.outer.outer.outer.outer.model.tripType.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "", outer.outer.outer.outer.outer.outer.getDeviceUUID())
    }
}
