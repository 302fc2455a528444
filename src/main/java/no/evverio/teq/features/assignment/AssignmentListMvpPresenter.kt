/*
 * Declares the presenter call that loads one tab's assignments between two date-time strings.
 */
package no.evverio.teq.features.assignment

import no.evverio.teq.base.MvpPresenter

interface AssignmentListMvpPresenter<V : AssignmentListMvpView> : MvpPresenter<V> {
    fun getAssignmentList(tab: String, dateFrom: String, dateTo: String)
}
