/*
 * Declares the callbacks the presenter uses to deliver a page of deviations and to end the refresh
 * state.
 */
package no.evverio.teq.features.deviation

import no.evverio.teq.base.MvpView
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo

interface DeviationListMvpView : MvpView {
    fun updateDeviationList(response: DeviationListResponsePojo)

    fun dismissRefreshLayout()
}
