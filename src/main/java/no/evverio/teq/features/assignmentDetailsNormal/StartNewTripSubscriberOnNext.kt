/*
 * Runs off the main thread. The blocking status call refreshes the activity's startUpData and the
 * shared myVehiclePrimaryKey before StartNewTripSubscriberLoader runs on the UI thread with those
 * values.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Background step of start-next-trip: fetches the status, then StartNewTripSubscriberLoader decides
 * on the UI thread.
 */
internal class StartNewTripSubscriberOnNext(val outer: StartNewTripSubscriber, val location: Location) :
        (AnkoAsyncContext<StartNewTripSubscriber>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<StartNewTripSubscriber>) {
        // outer.outer.outer is the activity. This call blocks, which is why it runs inside
        // doAsync.
        outer.outer.outer.startUpData = CustomRetrofitCall.getStatusUpData(outer.outer.outer)
        myVehiclePrimaryKey = outer.outer.outer.startUpData.vehiclePrimaryKeyId
        receiver.uiThread(StartNewTripSubscriberLoader(this, receiver))
    }
}
