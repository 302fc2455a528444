/*
 * View contract that receives the presenter's results: airports to offer, flight details that may
 * be null, and an airline name.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AirportModel
import no.evverio.teq.models.FlightDetailsModel

interface FlightDetailsMvpView : MvpView {

    fun showAirportOption(airportList: List<AirportModel>)

    fun showFlightDetails(flightDetailsModel: FlightDetailsModel?)

    fun setAirlineName(name: String)
}
