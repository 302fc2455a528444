/*
 * Mutable record of one feedback entry that ties a driver, customer, trip and vehicle to a
 * comment, rating and scores.
 */
package no.evverio.teq.models

class FeedbackModel {
    var id: Int = 0
    var recordsTotal: Int = 0

    var driver_id: Int = 0
    var driver_name: String = ""

    var customer_id: Int = 0
    var customer_name: String = ""

    var trip_id: Int = 0
    var type: String = ""
    var trip_date: String = ""
    var gen_tid: String = ""
    var vehicle_id: Int = 0
    var vehicle_name: String = ""
    var comment: String = ""
    var rating: Double = 0.0
    var total_score: Double = 0.0
    /**
     * Starts at -1.0 instead of 0.0, so an unset value differs from a real zero.
     */
    var rating_among_drivers: Double = -1.0
    var ranking: String = ""
    var rnaking_upper_bound: String = ""
    /**
     * Typed as Int, inferred from the -1 default.
     */
    var viewMoreImage = -1
}
