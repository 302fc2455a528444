/*
 * Handles a failed location settings check by logging the error, marking location as unavailable
 * on the activity and in AppHelper, and showing the location-permission-required message.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import com.google.android.gms.tasks.OnFailureListener
import com.orhanobut.logger.Logger

import no.evverio.teq.R
import no.evverio.teq.utils.AppHelper

internal class LocationSettingsOnFailure(private val owner: LocationPermissionAccepted) :
        OnFailureListener {
    override fun onFailure(it: Exception) {
        Logger.e("Location settings Error:  " + it.message)
        owner.activity.hasLocationPermistion = false
        AppHelper.locationEnable = false
        owner.activity.showErrorMessage(owner.activity.getResourceText(R.string.permission_required_location))
    }
}
