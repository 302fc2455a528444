/*
 * Entry point of the back-to-garage flow: returns at once when isNetworkAvailable reports no
 * connection, otherwise shows a loading dialog and runs BackToGarageButtonAsync in the background.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.doAsync

class BackToGarageButtonCoroutine(val activity:AssignmentDetailsNormalActivity) {
    operator fun invoke(ULTmain: CoroutineScope, currentView: View?) {
        if(!activity.isNetworkAvailable())
            return
        else
        {
            activity.showLoadingDialog()
            ULTmain.doAsync(task = BackToGarageButtonAsync(this))
        }
    }
}
