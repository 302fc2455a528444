// Stand-in for Google Play services' fused location (FusedLocationProviderClient, LocationRequest, LocationCallback, LocationResult) over Android's LocationManager.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks

class LocationRequest {
    /** Milliseconds between fixes. */
    var interval = 60_000L
    var fastestInterval = 60_000L
    var maxWaitTime = 0L
    /** Metres a fix must move before the next is delivered. */
    var smallestDisplacement = 0f
    var priority = PRIORITY_BALANCED_POWER_ACCURACY

    /** The providers that serve this request: GPS and network for high accuracy, else network. */
    internal val providers: List<String>
        get() = if (priority == PRIORITY_HIGH_ACCURACY) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        else listOf(LocationManager.NETWORK_PROVIDER)

    companion object {
        const val PRIORITY_HIGH_ACCURACY = 100
        private const val PRIORITY_BALANCED_POWER_ACCURACY = 102
    }
}

/** The fixes of one delivery, the newest last. */
class LocationResult internal constructor(val locations: List<Location>) {
    val lastLocation: Location get() = locations.last()
}

abstract class LocationCallback {
    open fun onLocationResult(locationResult: LocationResult) {}
}

@SuppressLint("MissingPermission")
class FusedLocationProviderClient internal constructor(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val listeners = HashMap<LocationCallback, LocationListener>()

    /**
     * The newest last-known fix of the enabled providers; a null result when there is none. As from
     * Play services, the answer comes back from another thread a moment after the call returned.
     */
    val lastLocation: Task<Location>
        get() {
            val fix = locationManager.getProviders(true).mapNotNull { locationManager.getLastKnownLocation(it) }.maxByOrNull { it.time }
            val answer = TaskCompletionSource<Location>()
            Thread { Thread.sleep(ANSWER_DELAY_MILLIS); answer.setResult(fix) }.start()
            return answer.task
        }

    /** Delivers the fixes of the request's providers to callback on looper (the main one when null). */
    fun requestLocationUpdates(request: LocationRequest, callback: LocationCallback, looper: Looper?): Task<Void> {
        removeLocationUpdates(callback)
        val listener = LocationListener { callback.onLocationResult(LocationResult(listOf(it))) }
        listeners[callback] = listener
        for (provider in request.providers.filter { it in locationManager.allProviders }) {
            locationManager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement, listener,
                looper ?: Looper.getMainLooper())
        }
        return Tasks.forResult(null)
    }

    fun removeLocationUpdates(callback: LocationCallback): Task<Void> {
        listeners.remove(callback)?.let { locationManager.removeUpdates(it) }
        return Tasks.forResult(null)
    }

    private companion object {
        /** About the time Play services takes to answer over its connection. */
        const val ANSWER_DELAY_MILLIS = 100L
    }
}
