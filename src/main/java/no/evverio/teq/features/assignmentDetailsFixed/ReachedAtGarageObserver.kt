/*
 * Reports that the fixed assignment's trip has reached the garage, using a single location fix. On
 * a fix it saves the coordinates as the last known GPS position, sets AppHelper.isGPSEnable to
 * true, passes the location to pushDataInFirebase and sends the reached-at-garage action through
 * the activity's presenter. On error it builds a location from the saved coordinates, or from the
 * garage's own, and sends the same action.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import io.reactivex.observers.DisposableObserver
import java.util.Date
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.pushDataInFirebase

class ReachedAtGarageObserver(val activity: FixedAssignmentDetailsActivity) :DisposableObserver<Location>(){

    override fun onNext(t: Location) {
        PersistData.setStringData(activity, AppHelper.gpsLastLat, t.getLatitude().toString() + "")
        PersistData.setStringData(activity, AppHelper.gpsLastLng, t.getLongitude().toString() + "")
        AppHelper.isGPSEnable = true
        pushDataInFirebase(t)
        activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType!!.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), t, "", activity.getDeviceUUID())
        // Disposing after the first fix means one subscription sends the action once, and later
        // locations are ignored.
        dispose()
    }

    override fun onError(e: Throwable) {
        AppHelper.isGPSEnable = false
        var location = Location("")
        location.latitude = PersistData.getStringData(activity,AppHelper.gpsLastLat).toDoubleOrNull() ?: activity.model.garage_lat
        location.longitude = PersistData.getStringData(activity,AppHelper.gpsLastLng).toDoubleOrNull() ?: activity.model.garage_long
        pushDataInFirebase(location)
        activity.presenter.requestNormalTripAction(activity.model.id, activity.model.tripType!!.toLowerCase(), TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "", activity.getDeviceUUID())
    }

    override fun onComplete() {
    }

}
