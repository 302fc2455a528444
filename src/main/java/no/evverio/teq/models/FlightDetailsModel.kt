/*
 * Mutable holder for one flight's details, where every field, times and the delay value included,
 * is a string that defaults to empty.
 */
package no.evverio.teq.models

class FlightDetailsModel {
    var airLine: String = ""
    var flightId: String = ""
    var domInt: String = ""
    var timeString: String = ""
    var arr: String = ""
    var airport: String = ""
    var chechIn: String = ""
    var gate: String = ""
    var statusCode: String = ""
    var statusTime: String = ""
    var delayed: String = ""
}
