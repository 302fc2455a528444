// Stand-in for Google Play services maps' model classes (LatLng, LatLngBounds, MarkerOptions/Marker, PolylineOptions/Polyline, CameraPosition).
package com.google.android.gms.maps.model

/** A point in degrees. The fields stay plain fields: android-maps-utils reads them directly. */
data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

/** The smallest box holding the included points. */
class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    val center: LatLng
        get() = LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2)

    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng): Builder = apply { points.add(point) }

        /** Throws IllegalStateException when no point was included. */
        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set

    fun position(latLng: LatLng): MarkerOptions = apply { position = latLng }

    fun title(title: String?): MarkerOptions = apply { this.title = title }
}

/** A marker on the map; moving it changes position. */
class Marker internal constructor(var position: LatLng?, val title: String?)

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var width = 10f
        private set
    var color = 0xff000000.toInt()
        private set
    var isGeodesic = false
        private set

    fun add(point: LatLng): PolylineOptions = apply { points.add(point) }

    fun addAll(points: Iterable<LatLng>): PolylineOptions = apply { this.points.addAll(points) }

    fun width(width: Float): PolylineOptions = apply { this.width = width }

    fun color(color: Int): PolylineOptions = apply { this.color = color }

    fun geodesic(geodesic: Boolean): PolylineOptions = apply { isGeodesic = geodesic }
}

class Polyline internal constructor(val points: List<LatLng>, val width: Float, val color: Int, val isGeodesic: Boolean)

/** Where the camera looks: target and zoom level. */
data class CameraPosition(val target: LatLng, val zoom: Float)
