package no.evverio.teq.features.assignmentDetailsFixed

import android.view.View
import kotlinx.coroutines.CoroutineScope
import org.jetbrains.anko.doAsync

class ReachedAtGarageHandler(val outer: FixedAssignmentDetailsActivity) {

    fun invoke(scope: CoroutineScope, view: View?) {
        outer.run{
            // Without a network the tap does nothing: no loading dialog is shown and no request is
            // started.
            if (!isNetworkAvailable()) return
            showLoadingDialog()
            /* start this task for fetching the status of running trip if exists */
            scope.doAsync{ ReachedAtGarageAsyncTask(this@ReachedAtGarageHandler).invoke(this) }
        }
    }
}
