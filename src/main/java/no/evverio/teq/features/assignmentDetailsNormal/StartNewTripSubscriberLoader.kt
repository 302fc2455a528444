/*
 * Runs the same close-or-refresh decision as the plain loader, but it is reached through a
 * four-level chain of outer objects from a subscriber's onNext. It does not fetch startup data
 * itself: it reads the startUpData already stored on the screen at the end of that chain. Only the
 * two branches that close the trip dispose the subscription two levels up. The alert branches
 * leave it active, so later emissions can try again.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.pushDataInFirebase

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@Suppress("UseExpressionBody")
internal class StartNewTripSubscriberLoader(val outer : StartNewTripSubscriberOnNext,
                                   val receiver : AnkoAsyncContext<StartNewTripSubscriber>)
    :(StartNewTripSubscriber)-> Unit{
    /**
     * The parameter is unused; all state comes from outer and its chain, and the location comes
     * from outer.location.
     */
    override fun invoke(it: StartNewTripSubscriber) {

        // Closes a loading dialog that is expected to be showing already when this runs.
        outer.outer.outer.outer.dismissLoadingDialog()
        // The check needs a running trip on the server whose name and tour status both equal the
        // local model's.
        if (outer.outer.outer.outer.startUpData.runningTrip != null
                && outer.outer.outer.outer.startUpData.runningTrip?.name
                == outer.outer.outer.outer.model.name
                && outer.outer.outer.outer.model.tourStatus == outer.outer
                .outer.outer.startUpData.runningTrip?.tourStatus) {
            // The status is set and pushed twice, back-to-garage then reached-at-garage, so both
            // transitions go out before the presenter finishes the trip.
            runningTripModel = outer.outer.outer.outer.model
            runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
            pushDataInFirebase(outer.location)
            runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
            pushDataInFirebase(outer.location)
            // The next trip is taken from the object three levels up the chain, not from outer
            // itself.
            outer.outer.outer.outer.presenter.finishTripAndStartNext(outer
                    .outer.outer.outer.model.id
                    , outer.location, outer.outer.outer.nextTripModel
                    , outer.outer.outer.outer.getDeviceUUID())
            // Disposing after the hand-off keeps a later emission from closing the same trip
            // again.
            outer.outer.dispose()

        } else if (outer.outer.outer.outer.startUpData.runningTrip
                != null && outer.outer.outer.outer.startUpData
                        .runningTrip?.name == outer.outer.outer.outer
                        .model.name) {
            outer.outer.outer.outer.showAlartForTripUPdate(outer.outer
                    .outer.outer.startUpData.runningTrip
                    ?: throw NullPointerException())
            // The second runningTrip read gets no smart cast from the null check, hence the
            // elvis throw.
            outer.outer.outer.outer.model = outer.outer.outer.outer
                    .startUpData.runningTrip
                    ?: throw NullPointerException()
            outer.outer.outer.outer.displayDetails(outer.outer.outer.outer
                    .model)


        } else {
            // With no matching running trip, the trip details are fetched again by tripId on a
            // background thread started from receiver.
            outer.outer.outer.outer.showLoadingDialog()
            receiver.doAsync {
                val model = CustomRetrofitCall.getAssignmentDetailsData(outer.outer
                        .outer.outer.tripId, TRIP_TYPE_NORMAL)
                uiThread {
                    outer.outer.outer.outer.dismissLoadingDialog()
                    // Only tourStatus decides here: if it matches, the trip is closed as above;
                    // otherwise the fetched model replaces the local one.
                    if (outer.outer.outer.outer.model.tourStatus
                            == model.tourStatus) {
                        runningTripModel = outer.outer.outer
                                .outer.model
                        runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                        pushDataInFirebase(outer.location)
                        runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                        pushDataInFirebase(outer.location)
                        outer.outer.outer.outer.presenter.finishTripAndStartNext(
                                outer.outer.outer.outer.model.id
                                , outer.location, outer.outer.outer.nextTripModel
                                , outer.outer.outer.outer.getDeviceUUID())
                        // As in the first branch, disposal happens only after the finish call has
                        // been made.
                        outer.outer.dispose()
                    } else {
                        // The subscription stays active here, so it can run this decision again.
                        outer.outer.outer.outer.showAlartForTripUPdate(model)
                        outer.outer.outer.outer.model = model
                        outer.outer.outer.outer.displayDetails(outer.outer
                                .outer.outer.model)
                    }
                }
            }
        }
    }
}
