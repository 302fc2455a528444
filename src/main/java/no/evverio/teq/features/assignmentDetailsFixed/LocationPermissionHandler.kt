/*
 * Runs as the callback for a runtime permission request and checks whether the device's location
 * settings meet the app's location request. The check finishes asynchronously and sets both the
 * activity's flag and the global AppHelper.locationEnable to the same value.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import com.github.florent37.runtimepermission.PermissionResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.orhanobut.logger.Logger
import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.utils.AppHelper

/**
 *
 * Checks the location settings after the permission result and records whether location is available,
 * showing an error message when it is not
 */

class LocationPermissionHandler(private val activity: FixedAssignmentDetailsActivity): (PermissionResult) -> Unit {

    /**
     * The result is never read, so the same check runs whether the permission was granted or
     * denied.
     */
    override fun invoke(result: PermissionResult) {

        val builder = with(LocationSettingsRequest.Builder()) {
            addLocationRequest(LocationHandler.createLocationRequest())
        }

        val locationSetting =
            LocationServices.getSettingsClient(activity).checkLocationSettings(builder.build())

        // These listeners fire only when the task completes, so both flags keep their old values
        // until then.
        locationSetting.addOnSuccessListener {
            activity.hasLocationPermistion = true
            AppHelper.locationEnable = true
        }

        locationSetting.addOnFailureListener { error ->
            Logger.e("Location settings Error:  " + error.message)
            activity.hasLocationPermistion = false
            AppHelper.locationEnable = false
            activity.showErrorMessage(activity.getResourceText(R.string.permission_required_location))
        }
    }


}
