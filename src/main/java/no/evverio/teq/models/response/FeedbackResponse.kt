/*
 * Pairs a mutable feedback list with a total record count.
 */
package no.evverio.teq.models.response

import no.evverio.teq.models.FeedbackModel

class FeedbackResponse {
    var feedbackList: MutableList<FeedbackModel> = arrayListOf()
    var recordsTotal: Int = 0
}
