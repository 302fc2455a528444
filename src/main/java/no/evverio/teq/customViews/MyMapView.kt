/*
 * A map fragment that reports touches: it places a transparent, full-size FrameLayout over the
 * map's view. On each press and release, that overlay calls mListener.onTouch and then passes the
 * event on, so map gestures keep working.
 */
package no.evverio.teq.customViews

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.google.android.gms.maps.SupportMapFragment

class MyMapView : SupportMapFragment(){
  var mListener: OnTouchListener? = null

  override fun onCreateView(
    inflater: LayoutInflater,
    p1: ViewGroup?,
    p2: Bundle?
  ): View? {
    val layout = super.onCreateView(inflater, p1, p2)

    // activity!! throws if the fragment is not attached. Adding the overlay last puts it on top,
    // so it receives events before the map.
    val frameLayout = TouchableWarpper(activity!!)
    frameLayout.setBackgroundColor(resources.getColor(android.R.color.transparent))
    (layout as ViewGroup).addView(frameLayout,
        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT))

    return layout
  }


  interface OnTouchListener {
    fun onTouch()
  }

  inner class TouchableWarpper(context: Context) : FrameLayout(context){
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
      // ev!! throws on a null event. Only down and up trigger onTouch, so a drag reports twice, at
      // its start and its end.
      when (ev!!.action) {
        MotionEvent.ACTION_DOWN -> mListener?.onTouch()
        MotionEvent.ACTION_UP -> mListener?.onTouch()
      }
      // An overlay with no children and no click handling reports the event as unhandled, so the
      // parent goes on to offer it to the map beneath.
      return super.dispatchTouchEvent(ev)
    }
  }

}
