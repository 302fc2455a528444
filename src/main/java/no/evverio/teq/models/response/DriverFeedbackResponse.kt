/*
 * Bundles a feedback response with a driver summary; as a data class, equality and copy use both.
 */
package no.evverio.teq.models.response

data class DriverFeedbackResponse(var feedbackResponse: FeedbackResponse,
                                  val driverSummary: DriverSummary)
