/*
 * First step of the start-next-trip flow. It picks where the location comes from, then passes
 * itself to StartNewTripSubscriber, or passes itself and the location to StartNewTripLoader. Those
 * steps reach the activity through outer and the next trip through nextTripModel.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.LocationHandler
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import org.jetbrains.anko.doAsync

/**
 * Start-next-trip click: finishes this trip and starts nextTripModel at the current location, or at
 * the last stored one without location permission. Offline taps do nothing.
 */
class StartNewTripButtonAction(val outer: AssignmentDetailsNormalActivity, val nextTripModel: AssignmentModel) {
    operator fun invoke(scope: CoroutineScope, view: View?) {
        if (!outer.isNetworkAvailable())
            return
        if (outer.hasLocationPermistion) {
            LocationHandler.getInstance().getCurrentLocation().subscribe(StartNewTripSubscriber(this))
        } else {
            // This marks the start as not GPS-based. StartNewTripSubscriber sets the flag back to
            // true when a real fix arrives.
            AppHelper.isGPSEnable = false
            val location = Location("")
            location.latitude = PersistData.getStringData(outer, AppHelper.gpsLastLat).toDoubleOrNull() ?: outer.model.garage_lat
            location.longitude = PersistData.getStringData(outer, AppHelper.gpsLastLng).toDoubleOrNull() ?: outer.model.garage_long
            outer.showLoadingDialog()
            scope.doAsync(task = StartNewTripLoader(this, location))
        }
    }
}
