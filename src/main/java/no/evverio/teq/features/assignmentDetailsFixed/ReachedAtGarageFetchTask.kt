/*
 * Reloads the activity's assignment details by tripId as a fixed trip, off the UI thread, then
 * hands them to ReachedAtGarageResultTask on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsFixed

import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ReachedAtGarageFetchTask(val outer: ReachedAtGarageUiTask) : (AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<AnkoAsyncContext<CoroutineScope>>) {
        // Going outer four times reaches the activity; a null result ends the task here.
        val assignmentDetails = context.fetchOrFail(outer.outer.outer.outer) { CustomRetrofitCall.getAssignmentDetailsData(outer.outer.outer.outer.tripId, TRIP_TYPE_FIXED) } ?: return
        context.uiThread { ReachedAtGarageResultTask(this@ReachedAtGarageFetchTask, assignmentDetails).invoke(it) }
    }
}
