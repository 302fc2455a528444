package no.evverio.teq.features.busLog

import no.evverio.teq.base.MvpPresenter

interface BusLogListMvpPresenter<V : BusLogListMvpView> : MvpPresenter<V> {
    /**
     * The fragment passes myVehiclePrimaryKey as vehicleId.
     */
    fun requestForBusLogList(vehicleId: Int)
}
