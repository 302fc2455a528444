package no.evverio.teq.features.assignmentDetailsNormal

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.orhanobut.logger.Logger
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.ServiceTools
import no.evverio.teq.utils.context

class AssignmentDetailsNormalActivity : BaseActivity(), NormalAssignmentMvpView,
    OnMapReadyCallback,
    ViaPointListAdapter.ViaPointListener {

    private var googleMap: GoogleMap? = null

    fun checkService() {
        if (ServiceTools.isServiceRunning(context, LocationPushService::class.java))
            Logger.d("Service Runnings")
        else
            Logger.d("Service Stop")
    }

    override fun getTripName(): String {
        return try {
            val extras = intent.extras
            // A missing extras bundle or key gives an empty name rather than null.
            extras?.getString(AppHelper.TRIP_NAME) ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // A deep link carries the trip id in its path after "normal/"; otherwise it comes from the extras.
    override fun getTripId(): Int {
        if (intent.data != null) {
            val tripId = intent.data.toString()
            // Skips the seven characters of "normal/" and removes every slash, so ".../normal/42/"
            // yields 42. Any other non-digit left in the path makes toInt throw, and nothing here
            // catches it.
            return (tripId.substring(
                    intent.data
                            .toString()
                            .indexOf("normal/", 0) + 7, intent.data.toString()
                            .length))
                    .replace("/", "")
                    .toInt()
        } else {
            val extras = intent.extras
            // Zero is returned when there is no extras bundle or no trip id in it.
            return extras?.getInt(AppHelper.TRIP_ID) ?: 0
        }
    }

    private fun setGarageLocationOnMap(latLng: LatLng, markerTitle: String) {
        // While googleMap is still null, no marker is added and the camera does not move.
        googleMap?.addMarker(MarkerOptions().position(latLng).title(markerTitle))
        googleMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13f))
    }
}
