/*
 * Builds a red route line through a list of via points and draws it, with one marker per via
 * point, on the activity's map. An instance is passed as a background block: getPath is called off
 * the UI thread, and its points fill both a PolylineOptions and a bounds builder. Both are then
 * handed to the UI thread, which adds the line, moves the camera to frame it and places the
 * markers. Errors on either thread are only logged, so a failure leaves the map partly drawn or
 * unchanged.
 */
package no.evverio.teq.features.assignmentDetailsNormal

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
 * Implements the function type of an Anko async block, so an instance can be handed straight to
 * doAsync.
 */
class DrawViaPointPathOnMap(private val activity: AssignmentDetailsNormalActivity,
                            private val pointList: List<ViaPointModel>) : (AnkoAsyncContext<AssignmentDetailsNormalActivity>) -> Unit {
    override fun invoke(aContext: AnkoAsyncContext<AssignmentDetailsNormalActivity>) {
        try {
            val pathGoogleMap = getPath(pointList.map { LatLng(it.latitude, it.longitude) })
            val builder = LatLngBounds.builder()

            val polyLineOptions = PolylineOptions()
            polyLineOptions.color(Color.RED)
            polyLineOptions.width(5f)

            // Each path point is both drawn and added to the bounds, so the camera framing covers
            // exactly the drawn line.
            for (point in pathGoogleMap) {
                polyLineOptions.add(point)
                builder.include(point)
            }

            aContext.uiThread {
                try {
                    activity.googleMap?.addPolyline(polyLineOptions)
                    // If the path had no points, building the bounds throws; the inner catch logs
                    // it and no markers are added. The 100 is edge padding in pixels.
                    activity.googleMap?.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100))
                    // Markers come from the activity's current model, not from the pointList given
                    // to the constructor.
                    for (i in 0 until activity.model.viaPointList.size) {
                        val viaPosition = LatLng(activity.model.viaPointList[i].latitude, activity.model.viaPointList[i].longitude)
                        activity.googleMap?.addMarker(MarkerOptions().position(viaPosition).title(activity.model.viaPointList[i].place))
                    }
                } catch (e: Exception) {
                    Logger.e(e.message)
                }
            }
        } catch (e: Exception) {
            Logger.e(e.message)
        }
    }
}
