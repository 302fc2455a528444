/*
 * Handles the single location result for start-next-trip. A fix is saved as the position
 * StartNewTripButtonAction falls back on when permission is missing. Here outer.outer is the
 * activity.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import io.reactivex.observers.DisposableObserver
import no.evverio.teq.R
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import org.jetbrains.anko.doAsync

/**
 * Location step of start-next-trip: stores the fix, then StartNewTripSubscriberOnNext fetches the
 * status in the background.
 */
class StartNewTripSubscriber(val outer: StartNewTripButtonAction) : DisposableObserver<Location>() {

    override fun onNext(location: Location) {
        PersistData.setStringData(outer.outer, AppHelper.gpsLastLat, "" + location.latitude)
        PersistData.setStringData(outer.outer, AppHelper.gpsLastLng, "" + location.longitude)
        AppHelper.isGPSEnable = true
        outer.outer.showLoadingDialog()
        doAsync(task = StartNewTripSubscriberOnNext(this, location))
    }

    /**
     * No loading dialog is open yet, because only onNext shows it, so a toast is enough.
     */
    override fun onError(e: Throwable) {
        outer.outer.showToast(outer.outer.getResourceText(R.string.failed))
    }

    override fun onComplete() {
    }
}
