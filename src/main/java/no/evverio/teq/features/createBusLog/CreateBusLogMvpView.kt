/*
 * Callbacks the presenter calls with the server's BusLogModel after save, send or load.
 */
package no.evverio.teq.features.createBusLog

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.BusLogModel

interface CreateBusLogMvpView : MvpView {

    fun showSuccessDialog(busLog: BusLogModel)
    fun saveAndCloseView(busLog: BusLogModel)
    fun updateBusLogOfView(busLog: BusLogModel)
}
