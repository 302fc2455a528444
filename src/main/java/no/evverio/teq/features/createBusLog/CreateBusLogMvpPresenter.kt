/*
 * Presenter contract for the create-bus-log screen: save and send may throw JSONException while
 * building the request, and showBusLog loads a log by id.
 */
package no.evverio.teq.features.createBusLog

import no.evverio.teq.base.MvpPresenter
import no.evverio.teq.models.BusLogModel

import org.json.JSONException

interface CreateBusLogMvpPresenter<V : CreateBusLogMvpView> : MvpPresenter<V> {

    @Throws(JSONException::class)
    fun saveBusLog(busLog: BusLogModel)

    @Throws(JSONException::class)
    fun sendBusLog(busLog: BusLogModel)

    fun showBusLog(id: Int)
}
