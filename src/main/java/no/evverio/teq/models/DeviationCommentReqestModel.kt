/*
 * Mutable request body for commenting on a trip's deviation, carrying four cause flags, the trip
 * id and type, free-text comments and a list of points.
 */
package no.evverio.teq.models

import java.util.ArrayList

class DeviationCommentReqestModel {
    var is_bad_planning: Boolean = false
    var is_traffic: Boolean = false
    var is_customer_fault: Boolean = false
    var is_other: Boolean = false
    var trip_id: Int = 0
    var trip_type: String = ""
    var comments: String = ""
    var deviation_comment: Boolean = false
    /**
     * Defaults to an empty list, and its non-null type stops Kotlin callers from assigning null.
     */
    var deviation_points: List<String> = ArrayList()
}
