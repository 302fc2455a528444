/*
 * Starts a normal trip from the assignment details screen when the network is available, choosing
 * a path by whether location permission is held. With permission, the current position from
 * LocationHandler is saved as the last known coordinates before the trip is requested. Without it,
 * the stored coordinates are read back, with the garage as fallback. Both paths fetch status data
 * on a background thread, set the shared myVehiclePrimaryKey, and pass the fetch result to
 * requestStartNormalTrip on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import android.view.View

import io.reactivex.observers.DisposableObserver

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

fun AssignmentDetailsNormalActivity.showStartNewTripButton(nextTripModel: AssignmentModel, scope:CoroutineScope, onClick: View?) {

    // Without a network connection the method returns with no dialog or message.
    if (isNetworkAvailable()) {

        if (hasLocationPermistion) {

            LocationHandler.getInstance().getCurrentLocation().subscribe(object : DisposableObserver<Location>() {

                override fun onNext(location: Location) {

                    // store the last known location
                    PersistData.setStringData(this@showStartNewTripButton, AppHelper.gpsLastLat, "" + location.getLatitude())
                    PersistData.setStringData(this@showStartNewTripButton, AppHelper.gpsLastLng, "" + location.getLongitude())
                    AppHelper.isGPSEnable = true


                    showLoadingDialog()
                    // The status request runs off the main thread, and requestStartNormalTrip is
                    // called inside uiThread only after startUpData and the vehicle key have been
                    // set.
                    doAsync {
                        startUpData = CustomRetrofitCall.getStatusUpData(this@showStartNewTripButton)
                        myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId
                        uiThread {
                            requestStartNormalTrip(startUpData.didFailed, startUpData.errorMessage)
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    showToast(getResourceText(R.string.failed))
                }

                override fun onComplete() {

                }
            })
        } else {
            // No location permission: fall back to the last stored location
            AppHelper.isGPSEnable = false

            val location = Location("")
            location.latitude = PersistData.getStringData(this, AppHelper.gpsLastLat).toDoubleOrNull() ?: model.garage_lat
            location.longitude = PersistData.getStringData(this, AppHelper.gpsLastLng).toDoubleOrNull() ?: model.garage_long

            showLoadingDialog()
            scope.doAsync {
                startUpData = CustomRetrofitCall.getStatusUpData(this@showStartNewTripButton)
                myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId
                uiThread {
                    requestStartNormalTrip(startUpData.didFailed, startUpData.errorMessage)
                }
            }
        }
    }
}
