// Stand-in for Google Play services location's settings check (SettingsClient, LocationSettingsRequest/Response/States): answers from LocationManager's enabled providers.
package com.google.android.gms.location

import android.content.Context
import android.location.LocationManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class LocationSettingsRequest internal constructor(internal val locationRequests: List<LocationRequest>) {
    class Builder {
        private val requests = mutableListOf<LocationRequest>()

        fun addLocationRequest(request: LocationRequest): Builder = apply { requests.add(request) }

        fun build() = LocationSettingsRequest(requests.toList())
    }
}

class LocationSettingsStates internal constructor(val isGpsUsable: Boolean)

class LocationSettingsResponse internal constructor(val locationSettingsStates: LocationSettingsStates)

class SettingsClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Succeeds when every request has one of its providers enabled (high accuracy: GPS or network);
     * otherwise fails with RESOLUTION_REQUIRED, as the user would have to turn location on.
     */
    fun checkLocationSettings(request: LocationSettingsRequest): Task<LocationSettingsResponse> {
        val enabled = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { locationManager.isProviderEnabled(it) }
        if (request.locationRequests.any { it.providers.none { provider -> provider in enabled } }) {
            return Tasks.forException(ApiException(Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location settings are not satisfied")))
        }
        return Tasks.forResult(LocationSettingsResponse(LocationSettingsStates(LocationManager.GPS_PROVIDER in enabled)))
    }
}
