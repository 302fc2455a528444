/*
 * Handles the mid-trip stop click: when online, shows a loading dialog, refreshes startup status
 * in the background, stores its vehicle key in the shared `myVehiclePrimaryKey`, then opens the
 * mid-trip alert on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

internal fun AssignmentDetailsNormalActivity.showMidTripStopButtonClick(scope: CoroutineScope, it: View?) {
    // When offline, returns without showing a dialog or making a request.
    if (!isNetworkAvailable()) {
        return
    }
    showLoadingDialog()
    scope.doAsync {

        startUpData = CustomRetrofitCall.getStatusUpData(this@showMidTripStopButtonClick)
        myVehiclePrimaryKey = startUpData.vehiclePrimaryKeyId
        uiThread {
            showAlartForMidTrip(null, null, null, null)
        }
    }
}
