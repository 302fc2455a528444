/*
 * Holds a data string and an email feedback model that starts as an empty default instance.
 */
package no.evverio.teq.models.response

class EmailFeedbackResponse {
    var data : String = ""
    var emailFeedback : EmailFeedbackModel =
        EmailFeedbackModel()
}
