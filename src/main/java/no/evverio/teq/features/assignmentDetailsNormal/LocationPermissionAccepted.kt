/*
 * Reacts to a granted location permission by asking the location settings client whether the
 * device's settings satisfy the app's location request. The listeners on that asynchronous check
 * then record the outcome.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import com.github.florent37.runtimepermission.PermissionResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest

import no.evverio.teq.LocationHandler

internal class LocationPermissionAccepted(val activity: AssignmentDetailsNormalActivity) :
        Function1<PermissionResult, Unit> {
    override fun invoke(it: PermissionResult) {

        val mLocationRequest = LocationHandler.createLocationRequest()
        val builder = LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest)
        val task = LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())

        // Both listeners receive this object so they can reach its activity.
        task.addOnSuccessListener(LocationSettingsOnSuccess(this));
        task.addOnFailureListener(LocationSettingsOnFailure(this));
    }
}
