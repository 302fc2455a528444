/*
 * Begins starting the next trip: when a network is available it shows the loading dialog, then
 * runs StartNewTripFetch for this action on a background thread.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.models.AssignmentModel
import org.jetbrains.anko.doAsync

class StartNewTripAction (val activity: FixedAssignmentDetailsActivity, val nextTripModel: AssignmentModel) {
    
    val outer: FixedAssignmentDetailsActivity get() = activity

    fun run(scope: CoroutineScope, view: View?) {
        // Without a network, nothing is shown or fetched.
        if (!activity.isNetworkAvailable()) {
            return
        }
        activity.showLoadingDialog()
        scope.doAsync(task = StartNewTripFetch(this))

    }
}
