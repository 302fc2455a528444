/*
 * Handles the first location it receives, saving it, updating the running trip and sending the
 * back to garage action through the activity's presenter. It then disposes itself, so it acts on
 * one location only.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.location.Location
import com.orhanobut.logger.Logger
import io.reactivex.observers.DisposableObserver
import java.util.Date
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.pushDataInFirebase

/**
 *
 * [BackToGarageLocationObserver] stores the observed location, sets [TRIP_TOUR_BACK_TO_GARAGE] on the running trip
 * and sends the back to garage trip action with that location
 */

class BackToGarageLocationObserver(private val activity: FixedAssignmentDetailsActivity) :
    DisposableObserver<Location>() {

    override fun onNext(location: Location) {
        PersistData.setStringData(activity, AppHelper.gpsLastLat, "${location.latitude}")
        PersistData.setStringData(activity, AppHelper.gpsLastLng, "${location.longitude}")
        AppHelper.isGPSEnable = true
        // The safe call skips this when no trip is running, but the trip action below is still
        // sent.
        runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE

        pushDataInFirebase(location)

        activity.presenter.requestNormalTripAction(
            activity.model.id,
            activity.model.tripType.toLowerCase(), "backtogarage", Date(), location, "",
            activity.getDeviceUUID()
        )


        // After this call, later emissions are ignored; a disposed observer cannot be subscribed
        // again, so each new request needs a new instance.
        dispose()
    }

    /**
     * On error nothing is saved and no trip action is sent; the message is only logged and shown
     * as a toast.
     */
    override fun onError(e: Throwable) {
        Logger.e("Error:  " + e.message)
        activity.showToast("Error:  " + e.message)
    }

    override fun onComplete() {

    }

}
