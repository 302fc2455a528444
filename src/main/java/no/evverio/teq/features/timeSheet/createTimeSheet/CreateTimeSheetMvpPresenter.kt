/*
 * Presenter contract for creating a time sheet: list a driver's unsubmitted trips, fetch a trip's
 * details, and submit a prebuilt request body.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

import no.evverio.teq.base.MvpPresenter

import okhttp3.RequestBody

interface CreateTimeSheetMvpPresenter<V : CreateTimeSheetMvpView> : MvpPresenter<V> {

    fun requestForUnsubmittedTripList(driverId:Int, tripType: String)

    fun requestForCreateTimeSheet(body:RequestBody)

    fun getTripDetails(tripId:Int, tripType:String)
}
