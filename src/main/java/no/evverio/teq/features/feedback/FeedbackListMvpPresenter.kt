/*
 * Presenter contract for the feedback screen: both calls take an employee, a date range, a page
 * length and a start offset.
 */
package no.evverio.teq.features.feedback

import no.evverio.teq.base.MvpPresenter

interface FeedbackListMvpPresenter<V: FeedbackListMvpView> : MvpPresenter<V> {

    fun firstCall(employeeId: Int, dateFrom: String, dateTo: String, length: Int, start: Int)
    fun getFeedbackList(employeeId: Int, dateFrom: String, dateTo: String, length: Int, start: Int)

}
