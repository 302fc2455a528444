/*
 * Presenter contract for flight details: look up a flight by IATA code and number, fetch airports,
 * and resolve airline names.
 */
package no.evverio.teq.features.assignmentDetailsNormal.flightDetails

import no.evverio.teq.base.MvpPresenter

interface FlightDetailsMvpPresenter<V : FlightDetailsMvpView> : MvpPresenter<V> {

    fun requestForFlightDetails(iataCode: String, flightNumber: String)

    fun requestForAirportList()

    fun requestForAirlineName(airlineCode: String)
}
