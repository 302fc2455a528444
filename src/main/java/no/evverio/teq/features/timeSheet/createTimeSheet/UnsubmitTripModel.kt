/*
 * Holds a trip type and its unsubmitted trips; fields start as empty strings, zero or an empty
 * list.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

class UnsubmitTripModel {

    var tripType: String = ""
    var tripList=ArrayList<TripModel>()

    class TripModel {

        var tripId: Int = 0
        var tripName=""
        var customerName=""
        var addressFrom=""
        var addressTo=""

    }
}
