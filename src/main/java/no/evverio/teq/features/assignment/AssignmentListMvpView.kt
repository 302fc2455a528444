/*
 * Declares the callbacks a presenter uses to give the fragment its list and stop the refresh
 * spinner.
 */
package no.evverio.teq.features.assignment

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AssignmentModel

interface AssignmentListMvpView : MvpView {
    fun initAssignmentList(assignmentList:List<AssignmentModel>)
    fun dismissRefreshLayout()
}
