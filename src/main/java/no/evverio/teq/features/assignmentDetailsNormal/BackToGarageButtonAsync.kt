/*
 * Background step of the back-to-garage flow: fetches fresh start-up data over the network, then
 * passes control to BackToGarageButtonUi on the UI thread.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import kotlinx.coroutines.CoroutineScope
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class BackToGarageButtonAsync(val parent:BackToGarageButtonCoroutine) : (AnkoAsyncContext<CoroutineScope>) -> Unit {
    override fun invoke(ULTasync:AnkoAsyncContext<CoroutineScope>){
        parent.activity.startUpData = CustomRetrofitCall.getStatusUpData(parent.activity)
        // Copies the key from the fresh data into the package-level myVehiclePrimaryKey.
        myVehiclePrimaryKey = parent.activity.startUpData.vehiclePrimaryKeyId
        ULTasync.uiThread (BackToGarageButtonUi(this, ULTasync))
    }
}
