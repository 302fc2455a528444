/*
 * Wraps the fused location provider in one shared instance and feeds each position it gets into a
 * single PublishSubject that both request methods hand out. buildGoogleApiClient must run first,
 * because it stores the context and creates the provider client, the callback and the request that
 * the other methods read. Reading any of those before then throws. Each accepted fix is saved as
 * latitude and longitude strings through PersistData. Those saved values are read back as the
 * previous point, and as the position sent when no location provider is on.
 */
package no.evverio.teq

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnSuccessListener
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import kotlin.properties.Delegates

import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.previousLocation
import no.evverio.teq.utils.getUserSession

class LocationHandler private constructor(): GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set by buildGoogleApiClient and used later by the callbacks to reach stored data and the
     * location service.
     */
    lateinit var context: Context
    private var mGoogleApiClient: GoogleApiClient by Delegates.notNull()
    private var mLocationRequest: LocationRequest by Delegates.notNull()
    private var locationProviderClient: FusedLocationProviderClient by Delegates.notNull()
    /**
     * 5 * 1000 * 60 = 300000 ms, or five minutes; the maximum wait below is five times that,
     * 1500000 ms, and the minimum distance is 1 * 100 = 100 meters.
     */
    private val LOCATION_UPDATE_INTERVAL = 5 * 1000.toLong() * 60
    private val LOCATION_FASTEST_UPDATE_INTERVAL = 2000.toLong()
    private val LOCATION_MAX_WAIT_TIME = 5 * LOCATION_UPDATE_INTERVAL
    private val MIN_DISTANCE_IN_METER = 1f * 100

    /**
     * Both request methods return this same subject, or an error of their own when the request
     * throws. Subscribers only see locations emitted after they subscribe.
     */
    private val publisher: PublishSubject<Location> = PublishSubject.create()

    /**
     * Shared by requestLocationUpdate and removeLocationUpdate; removal only matches the
     * registration because both pass this same object.
     */
    private var mLocationUpdateListener: LocationCallback by Delegates.notNull()

    companion object {

        private var locationHandler: LocationHandler? = null

        // Created on the first call and the same object returned afterwards, so the state set by
        // buildGoogleApiClient carries over to every caller.
        fun getInstance(): LocationHandler {
            if (locationHandler == null) {
                locationHandler = LocationHandler()
            }
            return locationHandler!!
        }

        // Builds the request from the user session. With type "DISTANCE" the value is a
        // displacement in meters, updates come at most every second and are batched for at most 7
        // seconds. Otherwise the value is in seconds, so 30 gives 30000 ms for the interval,
        // fastest interval and maximum wait alike. High accuracy priority is used either way.
        fun createLocationRequest(): LocationRequest {
            val locationRequest = LocationRequest()

            if (getUserSession().gpsIntervalType == "DISTANCE") {
                locationRequest.smallestDisplacement = (getUserSession().gpsIntervalValue).toFloat()
                locationRequest.interval = 1000
                locationRequest.fastestInterval = 1000
                locationRequest.maxWaitTime = 7000
            } else {
                locationRequest.interval = getUserSession().gpsIntervalValue * 1000L
                locationRequest.fastestInterval = getUserSession().gpsIntervalValue * 1000L
                locationRequest.maxWaitTime = getUserSession().gpsIntervalValue * 1000L
            }

            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            return locationRequest
        }
    }

    /**
     * Must be called before any other instance method. Calling it again replaces the client,
     * callback and request, so updates registered under an earlier callback are no longer matched
     * by removeLocationUpdate.
     */
    fun buildGoogleApiClient(context: Context){
        this.context = context
        locationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        mGoogleApiClient = GoogleApiClient.Builder(context)
            .addConnectionCallbacks(this)
            .addApi(LocationServices.API)
            .build()

        mLocationUpdateListener = object : LocationCallback(){
            override fun onLocationResult(locationResult: LocationResult) {
                // Only the newest fix of a batch is used; earlier fixes in the same result are
                // dropped.
                var location = locationResult.lastLocation

                if(previousLocation == null) previousLocation = location
                else{
                    val prevLocation = Location("")
                    prevLocation.latitude = PersistData.getStringData(context, AppHelper.gpsLastLat).toDouble()
                    prevLocation.longitude = PersistData.getStringData(context, AppHelper.gpsLastLng).toDouble()

                    // previousLocation moves to the stored point only when the new fix is at least
                    // 1 meter from it; for example, 0.5 m of drift leaves it as it was.
                    if(prevLocation.distanceTo(location) >= 1) previousLocation = prevLocation
                }

                // With GPS or network on, the fresh fix is saved and emitted. With both off, the
                // saved point is emitted instead and storage is left unchanged.
                if(isLocationEnabled(context)) {
                    PersistData.setStringData(context, AppHelper.gpsLastLat, "" + location.latitude)
                    PersistData.setStringData(context, AppHelper.gpsLastLng, "" + location.longitude)
                    Logger.d("Updated Lat :  " + location.latitude + " \n Lng : " + location.longitude)
                    publisher.onNext(location)
                }
                else{
                    var prevLocation = Location("")
                    prevLocation.latitude = PersistData.getStringData(context, AppHelper.gpsLastLat).toDouble()
                    prevLocation.longitude = PersistData.getStringData(context, AppHelper.gpsLastLng).toDouble()
                    publisher.onNext(prevLocation)
                }
            }
        }

        // The session settings are read once here, so later changes take effect only after this
        // method runs again.
        mLocationRequest = createLocationRequest()
    }

    // Request location update after periodic intervals
    @SuppressLint("MissingPermission")
    fun requestLocationUpdate(): Observable<Location>{
        try{
            // Callbacks are delivered on the calling thread's looper. A failure here is returned
            // to this caller only.
            locationProviderClient.requestLocationUpdates(mLocationRequest, mLocationUpdateListener, Looper.myLooper())

        }catch (e: Exception){
            Logger.e("location Update ERROR :   "+e.message)
            return Observable.error(e)
        }
        // The same subject is returned on every call, so all subscribers share one stream,
        // including fixes from getCurrentLocation.
        return publisher
    }

    /**
     * This call is not wrapped in a try, so it throws if buildGoogleApiClient has not run.
     */
    fun removeLocationUpdate(){
        locationProviderClient.removeLocationUpdates(mLocationUpdateListener)
    }

    @SuppressLint("MissingPermission")
    fun getCurrentLocation(): Observable<Location> {
        try{
            // The last known location arrives through a task listener after this method has
            // returned, so the caller must subscribe to the returned subject right away to see it.
            val task = locationProviderClient.lastLocation
            if(task!=null){
               task.addOnSuccessListener(object :OnSuccessListener<Location>{
                   override fun onSuccess(location: Location?) {
                       if(location!=null)  {
                           Logger.d("Current Lat : "+location.latitude+"   Lng : "+location.longitude)
                           // Emitted before the provider check, so a cached fix reaches
                           // subscribers even with providers off; it is only saved when one is on.
                           publisher.onNext(location)
                           if(isLocationEnabled(context)) {
                               PersistData.setStringData(context, AppHelper.gpsLastLat, "" + location.latitude)
                               PersistData.setStringData(context, AppHelper.gpsLastLng, "" + location.longitude)
                               Logger.d("location send to publisher.onNext()")
                           }
                           else{
                               AppHelper.isGPSEnable = false
                               var prevLocation = Location("")
                               prevLocation.latitude = PersistData.getStringData(context, AppHelper.gpsLastLat).toDouble()
                               prevLocation.longitude = PersistData.getStringData(context, AppHelper.gpsLastLng).toDouble()
                           }
                       } else{
                           // No cached fix exists, so nothing is emitted and the flag is cleared.
                           AppHelper.isGPSEnable = false
                       }
                   }
               })
            }

        }catch (e: Exception){
            Logger.e("Current location ERROR  "+e.message)
            return Observable.error(e)
        }
        return  publisher
    }

    /**
     * The connection callbacks only log and change no state.
     */
    override fun onConnectionSuspended(erroeCode: Int) {
        Logger.e("Google API client suspended for ERROR_CODE    "+erroeCode)
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Logger.e("Google API client failed  for   "+connectionResult.errorMessage)
    }

    override fun onConnected(bundle: Bundle?) {
        Logger.d("Google API client is connected")
    }

    /**
     * True when either the GPS provider or the network provider is on.
     */
    private fun isLocationEnabled(mContext: Context): Boolean {
        val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
