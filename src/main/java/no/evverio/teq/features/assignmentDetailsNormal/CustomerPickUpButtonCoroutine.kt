/*
 * Entry point of the customer pick-up flow: returns at once when isNetworkAvailable reports no
 * connection, otherwise shows a loading dialog and runs CustomerPickUpButtonAsync in the
 * background.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.doAsync

class CustomerPickUpButtonCoroutine(val activity:AssignmentDetailsNormalActivity) {
    operator fun invoke(ULTmain: CoroutineScope, currentView: View?) {
            if (!activity.isNetworkAvailable())
                return
            else {
                activity.showLoadingDialog()
                ULTmain.doAsync (task = CustomerPickUpButtonAsync(this))
            }
        }
}
