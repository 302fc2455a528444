// Stand-in for Google Play services maps' SupportMapFragment: a plain placeholder view and its GoogleMap.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * getMapAsync accepts calls from any thread here, while SupportMapFragment throws when it is not
 * called on the main thread.
 */
open class SupportMapFragment : Fragment() {
    private var map: GoogleMap? = null
    private val waiting = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context).apply { setBackgroundColor(Color.rgb(170, 211, 223)) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        map = GoogleMap(view)
        waiting.forEach { deliver(it) }
        waiting.clear()
    }

    /** callback.onMapReady runs on the main thread once the view exists. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        if (map == null) waiting.add(callback) else deliver(callback)
    }

    private fun deliver(callback: OnMapReadyCallback) {
        val readyMap = map!!
        Handler(Looper.getMainLooper()).post { callback.onMapReady(readyMap) }
    }
}
