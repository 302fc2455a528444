/*
 * Handles a successful location settings check by marking location as available on both the
 * activity and AppHelper. The response itself, which may be null, is not read.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

import no.evverio.teq.utils.AppHelper

internal class LocationSettingsOnSuccess(private val owner: LocationPermissionAccepted) :
        OnSuccessListener<LocationSettingsResponse> {
    override fun onSuccess(it: LocationSettingsResponse?) {
        owner.activity.hasLocationPermistion = true
        AppHelper.locationEnable = true
    }
}
