/*
 * Callbacks through which the presenter delivers the fetched bus log list and stops refreshing.
 */
package no.evverio.teq.features.busLog

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.response.BusLogListResponse

interface BusLogListMvpView : MvpView {
    fun updateBusLogList(busLogListResponse: BusLogListResponse)
    fun dismissRefreshLayout()
}
