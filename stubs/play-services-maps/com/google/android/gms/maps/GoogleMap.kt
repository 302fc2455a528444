// Stand-in for Google Play services maps' GoogleMap (+ OnMapReadyCallback, UiSettings, CameraUpdate, CameraUpdateFactory): records markers, polylines and the camera.
package com.google.android.gms.maps

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class UiSettings {
    var isMyLocationButtonEnabled = false
}

/** A camera move: gives the new position from the current one. */
class CameraUpdate internal constructor(internal val move: (CameraPosition) -> CameraPosition)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLng(latLng: LatLng) = CameraUpdate { it.copy(target = latLng) }

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate { CameraPosition(latLng, zoom) }

    /** Centres on bounds; the padding (pixels) only matters to a drawn map. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, padding: Int) = CameraUpdate { it.copy(target = bounds.center) }
}

/** The map of one SupportMapFragment, drawn by its placeholder view. */
class GoogleMap internal constructor(private val view: View) {

    interface SnapshotReadyCallback {
        fun onSnapshotReady(snapshot: Bitmap?)
    }

    val markers = mutableListOf<Marker>()
    val polylines = mutableListOf<Polyline>()
    var cameraPosition = CameraPosition(LatLng(0.0, 0.0), 2f)
        private set
    val uiSettings = UiSettings()

    fun addMarker(options: MarkerOptions): Marker = Marker(options.position, options.title).also { markers.add(it) }

    fun addPolyline(options: PolylineOptions): Polyline =
        Polyline(options.points.toList(), options.width, options.color, options.isGeodesic).also { polylines.add(it) }

    fun moveCamera(update: CameraUpdate) {
        cameraPosition = update.move(cameraPosition)
    }

    /** Moves at once: there is no animation to show. */
    fun animateCamera(update: CameraUpdate) = moveCamera(update)

    /** Hands the callback, on the main thread, a bitmap of the map view as it is drawn now. */
    fun snapshot(callback: SnapshotReadyCallback) {
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        Handler(Looper.getMainLooper()).post { callback.onSnapshotReady(bitmap) }
    }
}
