/*
 * View contract the feedback presenter reports to: loadFirstCall and loadFeedbackList receive
 * response models, dismissRefreshLayout ends the refresh layout, and showComment or showReview
 * show the details of a single entry.
 */
package no.evverio.teq.features.feedback

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.models.response.DriverFeedbackResponse
import no.evverio.teq.models.response.EmailFeedbackModel
import no.evverio.teq.models.response.FeedbackResponse

interface FeedbackListMvpView : MvpView {


    fun loadFeedbackList(feedbackResponse: FeedbackResponse)
    fun loadFirstCall(driverFeedbackResponse: DriverFeedbackResponse)
    fun dismissRefreshLayout()
    fun showComment(comment: String)
    fun showReview(data: EmailFeedbackModel, feedbackModel: FeedbackModel)
}
