/*
 * Presenter for the detail screen of a normal trip assignment. Most request methods first check
 * the view's network state and show a loading dialog. They then run an ApiService call on the IO
 * scheduler and hand the result to the attached view on the main thread. For shared trips, accept,
 * reject and trip actions are also sent to a host server through CustomRetrofitCall, using host
 * fields read from currentViewedTripModel or runningTripModel. State passes through top-level
 * properties and the persisted shared flag, so requestForAssignmentDetails must have filled
 * currentViewedTripModel before accept or reject read host data. After an accept, or after a trip
 * action that is not final, the details are reloaded; a final status opens the time sheet instead.
 */
package no.evverio.teq.features.assignmentDetailsNormal

import android.location.Location

import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.OperationResponseModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.currentViewedTripModel
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.myDeviceId
import no.evverio.teq.networkIO.myVehicleId
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.networkIO.createTripAcceptRequestBody
import no.evverio.teq.networkIO.createTripRejectRequestBody
import no.evverio.teq.networkIO.createNormalTripActionRequestBody
import no.evverio.teq.networkIO.createNormalTripActionRequestBodyForHost
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.pushDataInFirebase
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.getIsShared
import no.evverio.teq.utils.setIsShared
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.setHostInfo
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_ABORTED
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE

/**
 * The view is reached through BasePresenter's mvpView. requestForAssignmentDetails,
 * requestForTripAccept, requestForTripReject and requestStartUpAPI dereference it with !! on
 * entry, so a view must be attached when they are called. Callbacks check mvpView for null again
 * before using it.
 */
class NormalAssignmentPresenter<V : NormalAssignmentMvpView> @Inject
constructor(var apiService: ApiService) : BasePresenter<V>(), NormalAssignmentMvpPresenter<V> {

    // Loads one normal trip and makes it the current trip. On success, the shared flag is
    // persisted and the model is stored in currentViewedTripModel, which the accept, reject and
    // trip action methods read. The last GPS position is seeded from the garage coordinates when
    // no valid one is stored, and then the model is displayed. The accept handler and non-final
    // trip actions call this again to refresh the screen.
    override fun requestForAssignmentDetails(tripId: Int) {

        // Without network the method returns at once, so no dialog is shown and no request is
        // made.
        if (!mvpView!!.isNetworkAvailable()) return

        mvpView!!.showLoadingDialog()

        val observable = apiService.getAssignmentDetailsByTripId(tripId, TRIP_TYPE_NORMAL)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AssignmentDetailsModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(model: AssignmentDetailsModel) {
                        // The flag is written on every load, so a later getIsShared call reflects
                        // the most recently viewed trip.
                        if (model.shared) {
                            setIsShared(true)
                        } else {
                            setIsShared(false)
                        }

                        currentViewedTripModel = model

                        // The stored latitude is parsed only to test that it is valid. A value
                        // that cannot be parsed, such as the blank one written by
                        // clearLocationData, makes the catch store the garage coordinates instead.
                        // A value like "59.91" parses, and the stored position is left as it is.
                        try {
                            val gpsLat = PersistData.getStringData(context, AppHelper.gpsLastLat)
                            gpsLat.toDouble()

                        } catch (e: Exception) {
                            // Concatenating with "" turns the numeric coordinates into strings for
                            // PersistData.
                            PersistData.setStringData(context, AppHelper.gpsLastLat, "" + model.garage_lat)
                            PersistData.setStringData(context, AppHelper.gpsLastLng, "" + model.garage_long)
                        }

                        if (mvpView != null) mvpView!!.displayDetails(model)
                        if (mvpView != null) mvpView!!.dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("Error: " + e.message)
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            // If AppHelper.isDataNotAvailable matches the exception message, the
                            // localized waiting_for_network text is shown. Otherwise the text
                            // comes from getErrorMessageFromObject. The other handlers repeat this
                            // choice, but some fall back to the generic failed text.
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else getErrorMessageFromObject(e)
                            mvpView!!.showToast(errorMsg)

                        }

                        // This check runs even when the view is gone and uses a safe call. Of all
                        // the handlers here, only this one redirects to login on an unauthorized
                        // error.
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                            mvpView?.redirectToLogin()
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

    // Accepts a trip. For a shared trip (persisted flag), the accept is first sent to the host
    // with the host's trip id and then sent locally. On local success the details are reloaded
    // using the view's tripId rather than the tripId argument.
    override fun requestForTripAccept(tripId: Int, tripType: String) {

        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()

        val callBody = createTripAcceptRequestBody(tripId, tripType)

        if (getIsShared()) {

            // The host id, base URL and domain come from currentViewedTripModel, so
            // requestForAssignmentDetails must have loaded it; !! throws if any of them is null.
            val hostTripId = currentViewedTripModel?.hostTripId!!
            val hostCallBody = createTripAcceptRequestBody(hostTripId, tripType)

            // The host result is read straight away on the calling thread. A non-empty error is
            // shown as a toast, but the local accept below is still sent.
            val model = CustomRetrofitCall.requestTripAcceptForHost(currentViewedTripModel?.hostBaseUrl!!, hostCallBody, currentViewedTripModel?.hostDomain!!)
            if (model.error.isNotEmpty()) {
                mvpView!!.showToast(model.error!!)
            }
        }

        val observable = apiService.requestToAcceptTrip(callBody)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: OperationResponseModel) {
                        if (mvpView != null) {
                            mvpView?.dismissLoadingDialog()
                            // A reload refreshes currentViewedTripModel and the screen with the
                            // accepted state.
                            requestForAssignmentDetails(mvpView?.tripId!!)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView?.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else getErrorMessageFromObject(e)
                            mvpView?.showToast(errorMsg!!)
                        }

                    }

                    override fun onComplete() {
                    }
                })
    }

    // Rejects a trip. Here sharing is taken from currentViewedTripModel.shared rather than from
    // the persisted flag. The host is told first, then the local server. Success clears the shared
    // flag and closes the screen.
    override fun requestForTripReject(tripId: Int, tripType: String, reason: String) {
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView!!.showLoadingDialog()

        val callBody = createTripRejectRequestBody(tripId, tripType, reason)

        if (currentViewedTripModel?.shared == true) {

            val hostTripId = currentViewedTripModel?.hostTripId!!
            val hostCallBody = createTripRejectRequestBody(hostTripId, tripType, reason)

            val model = CustomRetrofitCall.requestTripRejectForHost(currentViewedTripModel?.hostBaseUrl!!, hostCallBody, currentViewedTripModel?.hostDomain!!)
            if (model.error.isNotEmpty()) {
                mvpView!!.showToast(model.error!!)
            }
        }

        val observable = apiService.requestToRejectTrip(callBody)

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: OperationResponseModel) {
                        // The flag is cleared so that the next trip opened is not treated as
                        // shared.
                        if (getIsShared()) {
                            setIsShared(false)
                        }

                        if (mvpView != null) mvpView!!.dismissLoadingDialog()
                        if (mvpView != null) mvpView!!.closeScreen()
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else getErrorMessageFromObject(e)
                            mvpView!!.showToast(errorMsg!!)
                        }

                    }

                    override fun onComplete() {
                    }
                })
    }

    // Sends a status change carrying the actual time, location, abort reason, the vehicle id of
    // the viewed trip (0 if none), the device id and the employee id. On success it mirrors the
    // change to the host and updates the vehicle globals. A started tour also updates
    // runningTripModel and pushes the location to Firebase. Finally it either closes out the trip
    // or reloads the details.
    override fun requestTripAction(tripId: Int, tripType: String, tripTourStatus: String, actualTime: Date
                                   , location: Location, abortReason: String, deviceId: String) {
        // Unlike the methods above, a missing view skips the network check and the request is
        // still sent.
        if (mvpView != null && !mvpView!!.isNetworkAvailable()) return
        if (mvpView != null) {
            mvpView!!.showLoadingDialog()
        }

        val callBody = createNormalTripActionRequestBody(tripId, tripType, tripTourStatus, actualTime
                , location, abortReason, currentViewedTripModel?.vehicleId ?: 0, deviceId, getUserSession().employeeId)

        val observable = apiService.requestTripAction(callBody)

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: OperationResponseModel) {
                        // The host is updated only after the local server accepted the action. Any
                        // host error is shown as a toast and does not stop the steps below.
                        requestForHostTripAction(tripId, tripType, tripTourStatus, actualTime
                                , location, abortReason)

                        // The vehicle globals are taken from the viewed trip; with no viewed trip
                        // they become 0 and "".
                        myVehicleId = currentViewedTripModel?.vehicleNo?.toInt() ?: 0
                        myVehicleName = currentViewedTripModel?.vehicleName ?: ""

                        // Only the started status is copied into runningTripModel.tourStatus. If
                        // runningTripModel is null, the safe call does nothing, but the location
                        // is still pushed.
                        if (tripTourStatus == TRIP_TOUR_STARTED) {
                            runningTripModel?.tourStatus = tripTourStatus
                            pushDataInFirebase(location)
                        }

                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            // Reached at garage and aborted are the final statuses. They stop
                            // location updates and open the time sheet instead of reloading; every
                            // other status reloads the details.
                            if (tripTourStatus == TRIP_TOUR_REACHED_AT_GARAGE
                                    || tripTourStatus == TRIP_TOUR_ABORTED) {
                                if (mvpView != null) mvpView!!.stopLocationUpdateService()
                                if (mvpView != null) mvpView!!.openTimeSheet()
                            } else {
                                requestForAssignmentDetails(mvpView?.tripId!!)

                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else getErrorMessageFromObject(e)
                            mvpView!!.showToast(errorMsg!!)
                        }

                    }

                    override fun onComplete() {
                    }
                })
    }

    // Mirrors a trip action to the host, but only when runningTripModel exists and is shared.
    // Unlike accept and reject, it reads host data from runningTripModel rather than from the
    // viewed trip. It saves that host info with setHostInfo, marks the session as shared and sends
    // the action with the host's trip id.
    private fun requestForHostTripAction(tripId: Int, tripType: String, tripTourStatus: String,
                                         actualTime: Date, location: Location, abortReason: String) {

        if (runningTripModel != null) {
            if (runningTripModel?.shared!!) {

                setHostInfo(runningTripModel?.hostDomain!!, runningTripModel?.hostBaseUrl!!,
                        runningTripModel?.hostTripId!!, runningTripModel?.hostGenTid!!,
                        runningTripModel?.targetDomainPrefix!!)

                setIsShared(true)

                val callBody = createNormalTripActionRequestBodyForHost(runningTripModel?.hostTripId!!,
                        tripType, tripTourStatus, actualTime,
                        location, abortReason)

                val model = CustomRetrofitCall.requestTripActionForHost(runningTripModel?.hostBaseUrl!!, callBody, runningTripModel?.hostDomain!!)
                if (model.error.isNotEmpty()) {
                    mvpView!!.showToast(model.error!!)
                }
            }
        }
    }

    // Fetches the attachment identified by trip name and sequence number and passes it to the
    // view. On errors other than no data, it shows the generic failed text instead of the server
    // message.
    override fun requestForAttachedFile(tripName: String, sequenceNo: Int) {

        if (mvpView != null && !mvpView!!.isNetworkAvailable()) return
        if (mvpView != null) {
            mvpView!!.showLoadingDialog()
        }

        val observable = apiService.requestForAttachedFile(tripName, sequenceNo)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AttachedFileModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(obj: AttachedFileModel) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            mvpView!!.displayAttachFile(obj)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()

                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else mvpView!!.getResourceText(R.string.failed)
                            mvpView!!.showToast(errorMsg)
                        }

                    }

                    override fun onComplete() {
                    }
                })
    }

    // Loads the deviation categories and opens the add-deviation dialog with the returned list,
    // which may be empty.
    override fun requestForDeviationCategory() {
        if (mvpView != null && !mvpView!!.isNetworkAvailable()) return
        if (mvpView != null) {
            mvpView!!.showLoadingDialog()
        }

        val observable = apiService.getDeviationCategory()
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<DeviationCategoryModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(obj: List<DeviationCategoryModel>) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            mvpView!!.showAddDeviationDialog(obj)
                        }
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else getErrorMessageFromObject(e)
                            mvpView!!.showToast(errorMsg!!)
                        }

                    }

                    override fun onComplete() {
                    }
                })
    }

    // Looks for the next trip to offer after the current one finishes. It requests the "today"
    // list from the server, drops the current assignment, and keeps trips whose withdraw time is
    // after date. If any remain, it shows a start button for the first of them. This method shows
    // no loading dialog itself, although onNext dismisses one.
    override fun getNextTripList(date: Date, currentAssignId: Int) {

        Logger.e("Call")
        // The same formatted timestamp is sent as both range arguments.
        val currentDate = getStringFromDate(date, "yyyy-MM-dd HH:mm:ss")

        val calendar = Calendar.getInstance()
        val tz = calendar.timeZone

        // rawOffset is in milliseconds and ignores daylight saving. Dividing by 3,600,000 gives
        // hours, so 3,600,000 becomes 1.0 and 19,800,000 becomes 5.5.
        val timeOffset = tz.rawOffset.toDouble()

        val observable = apiService.getAssignmentListByTab(getUserSession().employeeId, "today"
                , currentDate, currentDate, timeOffset / 3600000)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<AssignmentModel>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(list: List<AssignmentModel>) {
                        if (mvpView != null) mvpView!!.dismissLoadingDialog()
                        Logger.e("Size " + list.size)
                        val newTripList = ArrayList<AssignmentModel>()
                        if (list.isNotEmpty()) {
                            // The list is copied so the response list is not changed. Only the
                            // first entry with the current id is removed, and break stops
                            // iterating right after the removal, which would otherwise raise a
                            // ConcurrentModificationException.
                            val remainingList = ArrayList(list)
                            for (model in remainingList) {
                                if (model.id == currentAssignId) {
                                    remainingList.remove(model)
                                    break
                                }
                            }

                            for (model in remainingList) {
                                // The comparison is strictly after, so a trip whose withdraw time
                                // equals date is not offered.
                                if (model.dateTimeWithdraw!!.after(date)) {
                                    newTripList.add(model)
                                }
                            }

                            if (newTripList.isNotEmpty()) {
                                if (mvpView != null) {
                                    // The button gets the first qualifying trip in the order the
                                    // server returned them, not a re-sorted earliest one.
                                    mvpView!!.showStartNewTripButton(newTripList[0])
                                }
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("Error: " + e.message)
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else mvpView!!.getResourceText(R.string.failed)
                            mvpView!!.showToast(errorMsg!!)
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

    // Ends the current trip with back-to-garage and reached-at-garage actions, then starts
    // nextTripModel in the view. For a shared running trip, both statuses are also sent to the
    // host.
    override fun finishTripAndStartNext(tripId: Int, location: Location, nextTripModel: AssignmentModel, deviceId: String) {
        if (mvpView != null && !mvpView!!.isNetworkAvailable()) return

        // These bodies use the six-argument form, without vehicle, device or employee id, unlike
        // requestTripAction. Both use the current time.
        val model = createNormalTripActionRequestBody(tripId, "normal", TRIP_TOUR_BACK_TO_GARAGE, Date(), location, "")
        val model2 = createNormalTripActionRequestBody(tripId, "normal", TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "")

        if (mvpView != null) mvpView!!.showLoadingDialog()
        val firstThread = apiService.requestTripAction(model)
        val secondThread = apiService.requestTripAction(model2)

        // zip waits for one response from each request and emits true. If either request fails,
        // onError runs and the other result is discarded, so the next trip is not started.
        Observable.zip(firstThread, secondThread,
                BiFunction<OperationResponseModel, OperationResponseModel, Boolean> { model1, model2Response -> true }).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: Boolean) {
                        if (mvpView != null) mvpView!!.dismissLoadingDialog()
                        // The next trip starts before the host call below, so a host failure
                        // cannot hold it back.
                        if (mvpView != null) mvpView!!.startNewTrip(nextTripModel)

                        if (runningTripModel?.shared == true) {

                            // Only the first host body carries the viewed trip's vehicle id, the
                            // device id and the employee id; the second uses the short form.
                            val hostModel = createNormalTripActionRequestBody(runningTripModel?.hostTripId!!, "normal"
                                    , TRIP_TOUR_BACK_TO_GARAGE, Date(), location, ""
                                    , currentViewedTripModel?.vehicleId, deviceId, getUserSession().employeeId)
                            val hostModel2 = createNormalTripActionRequestBody(runningTripModel?.hostTripId!!, "normal"
                                    , TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "")


                            // The host call's result is not checked.
                            CustomRetrofitCall.requestfinishTripAndStartNextForHost(runningTripModel?.hostBaseUrl!!, hostModel
                                    , hostModel2, runningTripModel?.hostDomain!!)
                        }

                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else mvpView!!.getResourceText(R.string.failed)
                            mvpView!!.showToast(errorMsg!!)
                        }
                    }

                    override fun onComplete() {

                    }
                })
    }

    // Fetches start-up data for the given unique id with the platform "android". It stores the
    // device id, vehicle primary key, vehicle id and vehicle name in the top-level properties.
    // These overwrite any vehicle values set earlier by requestTripAction.
    override fun requestStartUpAPI(uniqueUUID: String, detailsModel: AssignmentDetailsModel) {
        if (!mvpView!!.isNetworkAvailable()) return

        if (mvpView != null) mvpView!!.showLoadingDialog()

        val observable = apiService.requestForInitialData(uniqueUUID, "android")
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<StartUpModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(model: StartUpModel) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                        }
                        myDeviceId = model.deviceId

                        myVehiclePrimaryKey = model.vehiclePrimaryKeyId

                        myVehicleId = model.vehicleId
                        myVehicleName = model.vehicleName
                    }

                    override fun onError(e: Throwable) {
                        if (mvpView != null) {
                            mvpView!!.dismissLoadingDialog()
                            val errorMsg = if (AppHelper.isDataNotAvailable(e.message.orEmpty())) mvpView!!.getResourceText(R.string.waiting_for_network) else mvpView!!.getResourceText(R.string.failed)
                            mvpView!!.showToast(errorMsg!!)
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

    // Blanks the stored last position so that the next requestForAssignmentDetails fails to parse
    // it and reseeds it from the garage coordinates.
    override fun clearLocationData() {
        PersistData.setStringData(context, AppHelper.gpsLastLat, "")
        PersistData.setStringData(context, AppHelper.gpsLastLng, "")
    }

}
