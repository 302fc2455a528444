/*
 * Holds two rating averages, each defaulting to -1.0, and two ranking strings.
 */
package no.evverio.teq.models.response

class DriverSummary {
    var avg_driver_rating:Double = -1.0
    var avg_all_driver_rating:Double = -1.0
    var driver_ranking:String = ""
    var driver_ranking_upper_bound:String = ""
}
