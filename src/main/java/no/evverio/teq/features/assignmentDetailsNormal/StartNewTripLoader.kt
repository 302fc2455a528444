/*
 * Loads the driver's startup status from the server and, on the UI thread, decides whether the
 * open normal trip can be closed so the next one can start. The function object is shaped as a
 * doAsync block, so the status fetch runs off the UI thread and the decision runs in uiThread.
 * When the trip is closed, the shared runningTripModel is marked back-to-garage and then
 * reached-at-garage, with the location pushed after each step, before the presenter finishes it.
 * When the server's status differs from the local one, the screen is refreshed with the server's
 * trip instead.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.content.Context
import android.location.Location

import kotlinx.coroutines.CoroutineScope

import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.pushDataInFirebase

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

@Suppress("UseExpressionBody")
internal class StartNewTripLoader(val outer: StartNewTripButtonAction
                                  , val location: Location) : (AnkoAsyncContext<CoroutineScope>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<CoroutineScope>) {
        // The result is stored on the screen object, so later code there reads this fresh snapshot
        // rather than an older one.
        outer.outer.startUpData = CustomRetrofitCall.getStatusUpData(outer.outer as Context)
        // Updates a shared top-level value that other code may read as the current vehicle key.
        myVehiclePrimaryKey = outer.outer.startUpData.vehiclePrimaryKeyId
        receiver.uiThread {
            outer.outer.dismissLoadingDialog()
            // Case one: the server's running trip has the same name and tour status as the local
            // model, so the local state is current and the trip can be closed.
            if (outer.outer.startUpData.runningTrip != null && outer.outer
                            .startUpData.runningTrip?.name == outer.outer.model.name && outer
                            .outer.model.tourStatus == outer
                            .outer.startUpData.runningTrip?.tourStatus) {
                // The two status changes must each be pushed in this order, back-to-garage first,
                // so both transitions are sent before the trip is finished.
                runningTripModel = outer.outer.model
                runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                pushDataInFirebase(location)
                runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                pushDataInFirebase(location)
                outer.outer.presenter.finishTripAndStartNext(outer.outer.model.id
                        , location, outer.nextTripModel, outer.outer.getDeviceUUID())

            } else if (outer.outer.startUpData.runningTrip != null && outer
                            .outer.startUpData.runningTrip?.name == outer.outer
                            .model.name) {
                // runningTrip is read again, so the earlier null check gives no smart cast.
                // The elvis throw satisfies the non-null parameter.
                outer.outer.showAlartForTripUPdate(outer.outer.startUpData.runningTrip
                        ?: throw NullPointerException())
                // The screen model is replaced with the server's trip before it is redrawn, so the
                // next attempt compares against current data.
                outer.outer.model = outer.outer.startUpData.runningTrip
                        ?: throw NullPointerException()
                outer.outer.displayDetails(outer.outer.model)


            } else {
                // Case three: there is no running trip, or it has another name, so the details of
                // this screen's trip are fetched again by tripId.
                outer.outer.showLoadingDialog()
                outer.outer.doAsync {
                    val model = CustomRetrofitCall.getAssignmentDetailsData(outer.outer.tripId
                            , TRIP_TYPE_NORMAL)
                    uiThread {
                        outer.outer.dismissLoadingDialog()
                        // Only tourStatus is compared here; if it matches the server, the same
                        // closing sequence as case one runs.
                        if (outer.outer.model.tourStatus == model.tourStatus) {
                            runningTripModel = outer.outer.model
                            runningTripModel?.tourStatus = TRIP_TOUR_BACK_TO_GARAGE
                            pushDataInFirebase(location)
                            runningTripModel?.tourStatus = TRIP_TOUR_REACHED_AT_GARAGE
                            pushDataInFirebase(location)
                            outer.outer.presenter.finishTripAndStartNext(outer.outer.model.id
                                    , location, outer.nextTripModel, outer.outer.getDeviceUUID())
                        } else {
                            // On a mismatch the user is alerted and the screen shows the fetched
                            // model.
                            outer.outer.showAlartForTripUPdate(model)
                            outer.outer.model = model
                            outer.outer.displayDetails(outer.outer.model)
                        }
                    }
                }
            }
        }
    }
}
