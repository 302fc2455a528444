/*
 * Background step of the customer pick-up flow: fetches fresh start-up data over the network, then
 * passes control to CustomerPickUpButtonUi on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class CustomerPickUpButtonAsync(val parent:CustomerPickUpButtonCoroutine) :(AnkoAsyncContext<CoroutineScope>) -> Unit  {
    override fun invoke(ULTasync:AnkoAsyncContext<CoroutineScope>){
        parent.activity.startUpData = CustomRetrofitCall.getStatusUpData(parent.activity)
        // Copies the key from the fresh data into the package-level myVehiclePrimaryKey.
        myVehiclePrimaryKey = parent.activity.startUpData.vehiclePrimaryKeyId
        ULTasync.uiThread (CustomerPickUpButtonUi(this, ULTasync))
    }


}
