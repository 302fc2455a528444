/*
 * Once storage permission is granted, asks the activity's map for a bitmap snapshot. It then shows
 * the snapshot in its image view and calls the activity's layoutToImage.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView

import com.github.florent37.runtimepermission.PermissionResult
import com.google.android.gms.maps.GoogleMap

import io.reactivex.functions.Consumer

import no.evverio.teq.R

internal class PdfStoragePermissionGranted(private val owner: PdfButtonClick) :
        Consumer<PermissionResult> {
    override fun accept(it: PermissionResult) {
        //show a snapshot of the map
        val callBack = object : GoogleMap.SnapshotReadyCallback {
            override fun onSnapshotReady(snapshot: Bitmap?) {
                // A null snapshot leaves the view untouched and skips layoutToImage.
                snapshot?.let {

                    val mapSnapshot = owner.activity.findViewById<ImageView>(R.id.iv_map_snapshot)
                    mapSnapshot.visibility = View.VISIBLE
                    mapSnapshot.setImageBitmap(it)
                    owner.activity.layoutToImage()
                }
            }
        }
        // If no map is set, the call is skipped and nothing happens.
        owner.activity.googleMap?.snapshot(callBack);

    }
}
