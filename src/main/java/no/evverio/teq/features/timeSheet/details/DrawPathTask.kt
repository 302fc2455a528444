/*
 * Builds a red route line from a list of coordinates off the main thread, then on the UI thread
 * draws it on the activity's map, fits the camera around it and adds a titled marker for each via
 * point in the activity's model. Failures in either phase are only logged.
 */
package no.evverio.teq.features.timeSheet.details

import android.graphics.Color
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.orhanobut.logger.Logger
import no.evverio.teq.utils.getPath
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * An async task to draw polyline in Google map with given data
 */
internal class DrawPathTask(private val activity: TimeSheetDetailsActivity, private val pointList: List<LatLng>) : Function1<AnkoAsyncContext<TimeSheetDetailsActivity>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<TimeSheetDetailsActivity>) {
        try {
            // Only the points returned by getPath are drawn and fed to the bounds builder, not
            // pointList itself.
            val listgeopoints = getPath(pointList)
            val builder = LatLngBounds.Builder()

            with(PolylineOptions()) {
                color(Color.RED)
                width(5f)
                listgeopoints.forEach {
                    add(it)
                    builder.include(it)
                }

                asyncContext.uiThread {
                    try {
                        activity.googleMap.addPolyline(this@with)
                        // 100 is the pixel padding around the bounds; if no points were included,
                        // build() throws, the catch logs it and no markers are added.
                        activity.googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))

                        for (i in 0 until activity.model.viaPointList.size) {
                            val latLAt = LatLng(activity.model.viaPointList[i].latitude, activity.model.viaPointList[i].longitude)
                            activity.googleMap.addMarker(MarkerOptions().position(latLAt).title(activity.model.viaPointList[i].place))
                        }

                    } catch (e: Exception) {
                        Logger.e(e.message)
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
        }
    }
}
