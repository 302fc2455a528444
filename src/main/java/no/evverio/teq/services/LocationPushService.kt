/*
 * Runs as a foreground service that subscribes to location updates from LocationHandler and pushes
 * each fix to Firebase through pushDataInFirebase. When neither the GPS nor the network provider
 * is on, or the stream fails, it rebuilds a location from the coordinates last saved in
 * PersistData and pushes that instead. onCreate must run first: it posts the notification and
 * builds the observer that onStartCommand subscribes. onDestroy disposes the observer, stops
 * updates, clears the shared-trip state and cancels the notification.
 */
package no.evverio.teq.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.orhanobut.logger.Logger

import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlin.properties.Delegates

import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.TRIP_TOUR_MID_STOP
import no.evverio.teq.utils.context
import no.evverio.teq.utils.deleteHostSharedDataFromFirebase
import no.evverio.teq.utils.getIsShared
import no.evverio.teq.utils.setIsShared
import no.evverio.teq.utils.pushDataInFirebase

class LocationPushService : Service() {
    /**
     * Delegates.notNull makes any read before onCreate assigns it throw.
     */
    private var subscriber: DisposableObserver<Location> by Delegates.notNull()
    /**
     * Keeps repeated start commands from subscribing the same observer twice; it is never reset,
     * so one service instance subscribes at most once.
     */
    private var isSubscribed = false
    lateinit var mBuilder: NotificationCompat.Builder
    lateinit var notificationManager: NotificationManager

    override fun onCreate() {
        super.onCreate()
        // Reading notification also assigns mBuilder and notificationManager, which onDestroy
        // needs to cancel this same ID 1578.
        startForeground(1578, notification)
        AppHelper.isLocationRequired = true
        LocationHandler.getInstance().buildGoogleApiClient(this)

        subscriber = object : DisposableObserver<Location>() {
            override fun onNext(location: Location) {
                if (isLocationEnabled(context)) {
                    AppHelper.isGPSEnable = true
                    PersistData.setStringData(applicationContext, AppHelper.gpsLastLat, location.latitude.toString())
                    PersistData.setStringData(applicationContext, AppHelper.gpsLastLng, location.longitude.toString())
                } else {
                    AppHelper.isGPSEnable = false
                    // Builds the fallback from the last stored fix; the return keeps the same
                    // update from being pushed twice.
                    val location = Location("")
                    location.latitude = PersistData.getStringData(applicationContext, AppHelper.gpsLastLat).toDouble()
                    location.longitude = PersistData.getStringData(applicationContext, AppHelper.gpsLastLng).toDouble()
                    pushDataInFirebase(location)
                    return
                }
                pushDataInFirebase(location)
            }

            // After onError the observer receives nothing further, so this pushes the stored
            // position one last time.
            override fun onError(e: Throwable) {
                Logger.e("Location update Error:  " + e.message)
                AppHelper.isGPSEnable = false
                val location = Location("")
                location.latitude = PersistData.getStringData(applicationContext, AppHelper.gpsLastLat).toDouble()
                location.longitude = PersistData.getStringData(applicationContext, AppHelper.gpsLastLng).toDouble()
                pushDataInFirebase(location)
            }

            override fun onComplete() {
                Logger.e("Location push service on complete")

            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Logger.d("on start command()  started")
        // Without AppHelper.locationEnable the service stays in the foreground but pushes nothing.
        if (AppHelper.locationEnable && !isSubscribed) {
            isSubscribed = true
            LocationHandler.getInstance().requestLocationUpdate()
                    .subscribeOn(Schedulers.io())
                    .subscribe(subscriber)
        }
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY
    }

    override fun onDestroy() {
        Logger.e("Service on destroy")
        if (!subscriber.isDisposed) {
            subscriber.dispose()
        }
        LocationHandler.getInstance().removeLocationUpdate()
        // A shared trip that is not at a mid-stop has the host's shared data deleted and keeps
        // runningTripModel. Otherwise, for example a shared trip whose tourStatus is
        // TRIP_TOUR_MID_STOP, the model is cleared instead.
        if (getIsShared() && runningTripModel?.tourStatus != TRIP_TOUR_MID_STOP) {
            runningTripModel?.let { deleteHostSharedDataFromFirebase(it.hostGenTid) }
        } else {
            runningTripModel = null
        }
        // Cleared only after the check above, so that check still sees the old value.
        if (getIsShared()) {
            setIsShared(false)
        }
        notificationManager.cancel(1578)
        AppHelper.isLocationRequired = false
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * Returns true if either provider is on, even when GPS alone is off.
     */
    private fun isLocationEnabled(mContext: Context): Boolean {
        val lm = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    val notification: Notification
        get() {
            mBuilder = NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.oslo_bus_logo)
                    .setContentTitle("Teq")
                    .setContentText("Updating your location")
                    .setOngoing(true)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
            notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Channels exist only from Android 8.0, so older versions skip this step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val notificationChannel = NotificationChannel("channel_teq", "teq", NotificationManager.IMPORTANCE_HIGH)
                notificationManager.createNotificationChannel(notificationChannel)
                mBuilder.setChannelId("channel_teq")
            }
            return mBuilder.build()
        }
}
