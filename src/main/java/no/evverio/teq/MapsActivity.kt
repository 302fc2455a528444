/*
 * Shows a map with a single marker. onCreate clears AppHelper.isHomeScreen and requests the map
 * from the layout's fragment. When the map is ready, onMapReady places a titled marker at latitude
 * -34, longitude 151 and moves the camera there.
 */
package no.evverio.teq

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import no.evverio.teq.utils.AppHelper

class MapsActivity : AppCompatActivity(), OnMapReadyCallback {

    private lateinit var mMap: GoogleMap

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        setContentView(R.layout.activity_maps)

        // The cast throws if the view with id map is not a SupportMapFragment.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        val sydney = LatLng(-34.toDouble(), 151.toDouble())
        mMap.addMarker(MarkerOptions().position(sydney).title("Marker in Sydney"))
        // Only the center moves; the zoom stays at the map's default.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(sydney))
    }
}
