/*
 * Drives the fixed-assignment details screen by sending trip requests to the backend through
 * ApiService and passing the results to the attached view. Each request runs on the RxJava io
 * scheduler and delivers its callbacks on the Android main thread, where the view is updated.
 * requestForAssignmentDetails stores the loaded trip in the global currentViewedTripModel, and
 * most later actions read vehicle and host data from it, so details must be loaded before any
 * action is sent. When the running trip is shared, successful actions are also sent to a host
 * server through CustomRetrofitCall, via requestForHostTripAction. Successful actions also update
 * the global vehicle fields, and most of them reload the details so the screen shows the trip's
 * new state.
 */
package no.evverio.teq.features.assignmentDetailsFixed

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
import no.evverio.teq.models.OperationResponseModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.models.response.ShiftAudioResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.CustomRetrofitCall
import no.evverio.teq.networkIO.currentViewedTripModel
import no.evverio.teq.networkIO.myDeviceId
import no.evverio.teq.networkIO.myVehicleId
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.getOperationErrorMessage
import no.evverio.teq.networkIO.createTripAcceptRequestBody
import no.evverio.teq.networkIO.createTripRejectRequestBody
import no.evverio.teq.networkIO.createNormalTripActionRequestBody
import no.evverio.teq.networkIO.createFixedTripActionRequestBody
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.pushDataInFirebase
import no.evverio.teq.utils.getIsShared
import no.evverio.teq.utils.setIsShared
import no.evverio.teq.utils.getUserSession
import no.evverio.teq.utils.setHostInfo
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.TRIP_TOUR_STARTED
import no.evverio.teq.utils.TRIP_TOUR_REACHED_AT_GARAGE
import no.evverio.teq.utils.TRIP_TOUR_BACK_TO_GARAGE
import no.evverio.teq.utils.TRIP_STATUS_RUNNING

import okhttp3.RequestBody

/**
 * Presenter generic over its view type, built by injection with the ApiService it sends requests
 * to. The public methods other than getNextTripList and finishTripAndStartNext start by calling
 * mvpView!!, so they throw when no view is attached; finishTripAndStartNext uses a null-safe check
 * instead.
 */
class FixedAssignmentDetailsPresenter<V : FixedAssignmentDetailsMvpView>
@Inject constructor(var apiService: ApiService)
    : BasePresenter<V>(), FixedAssignmentDetailsMvpPresenter<V> {

    /**
     * Loads one fixed trip's details, shows a loading dialog while waiting and passes the model to
     * displayDetails. The other action methods call it again after success to refresh the screen.
     */
    override fun requestForAssignmentDetails(tripId: Int) {

        // With no network the method returns silently, with no dialog or message; the other
        // request methods use the same guard.
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView!!.showLoadingDialog()

        apiService.getAssignmentDetailsByTripId(tripId, TRIP_TYPE_FIXED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AssignmentDetailsModel> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onComplete() {}
                    override fun onNext(model: AssignmentDetailsModel) {

                        // The shared flag is copied from every loaded model, so it always matches
                        // the trip the screen last loaded and not a trip loaded earlier.
                        if (model.shared) {
                            setIsShared(true)
                        } else {
                            setIsShared(false)
                        }

                        // Later accept, reject and action calls read vehicleId, hostTripId,
                        // hostBaseUrl and hostDomain from this global, so it must be set before
                        // they run.
                        currentViewedTripModel = model

                        /* Store the garage position as last GPS position when no valid one is stored */
                        try {
                            // Only the stored latitude is parsed; a missing or non-numeric value
                            // throws, and then the garage latitude and longitude are both written.
                            // A stored "59.91" parses, and neither value is changed.
                            PersistData.getStringData(context, AppHelper.gpsLastLat).toDouble()
                        } catch (e: Exception) {
                            PersistData.setStringData(context, AppHelper.gpsLastLat, "" + model.garage_lat)
                            PersistData.setStringData(context, AppHelper.gpsLastLng, "" + model.garage_long)
                        }

                        // The dialog is dismissed after the model is stored, so displayDetails
                        // runs with currentViewedTripModel already set.
                        mvpView!!.dismissLoadingDialog()
                        mvpView!!.displayDetails(model)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView!!.dismissLoadingDialog()

                        // An error without a message is checked as an empty string.
                        val error = if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            "Error: " + e.message

                        mvpView?.showToast(error)
                    }
                });
    }

    /**
     * Accepts a trip. For a shared trip it first sends the accept to the host server, then sends
     * it to the backend and reloads the details on success.
     */
    override fun requestToAcceptTripAPI(tripId: Int, tripType: String) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()

        /* get accept request body */
        val body = createTripAcceptRequestBody(tripId, tripType)
        /* if shared call two api */
        if (getIsShared()) {
            // The host body uses the host's own trip id, not tripId. Any missing host field throws
            // NullPointerException before the host call is made.
            val hostRequestBody = createTripAcceptRequestBody(currentViewedTripModel?.hostTripId?: throw NullPointerException(), tripType)
            val acceptTripResult = CustomRetrofitCall.requestTripAcceptForHost(
                    currentViewedTripModel?.hostBaseUrl?: throw NullPointerException(),
                    hostRequestBody,
                    currentViewedTripModel?.hostDomain?: throw NullPointerException()
            )
            // A host error is only shown as a toast and does not stop the backend accept below.
            if (acceptTripResult.error.isNotEmpty())
                mvpView!!.showToast(acceptTripResult.error)
        }

        // The backend accept is sent even when the host call above reported an error.
        apiService.requestToAcceptTrip(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(model: OperationResponseModel) {
                        mvpView?.dismissLoadingDialog()
                        // The reload uses the view's tripId, not the tripId argument of this
                        // method.
                        requestForAssignmentDetails(mvpView!!.tripId)
                    }

                    override fun onError(e: Throwable) {
                        mvpView!!.dismissLoadingDialog()

                        val error = if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            "Error: " + e.message

                        mvpView?.showToast(error)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Rejects a trip with a reason. For a shared trip it first sends the reject to the host, and
     * on backend success it clears the shared flag and closes the screen.
     */
    override fun requestToRejectTripAPI(tripId: Int, tripType: String, reason: String) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()
        /* get body for reject trip request */
        val body = createTripRejectRequestBody(tripId, tripType, reason)
        /* if trip is shared request to reject from referred host */
        if (currentViewedTripModel?.shared == true) {
            // Shared is checked on currentViewedTripModel here, while the accept method checks the
            // stored flag from getIsShared. The host body carries the host trip id together with
            // the same tripType and reason.
            val hostRequestBody = createTripRejectRequestBody(currentViewedTripModel?.hostTripId?: throw NullPointerException(),
                    tripType, reason)

            val acceptTripResult = CustomRetrofitCall.requestTripRejectForHost(
                    currentViewedTripModel?.hostBaseUrl?: throw NullPointerException(),
                    hostRequestBody,
                    currentViewedTripModel?.hostDomain?: throw NullPointerException()
            )

            if (acceptTripResult.error.isNotEmpty())
                mvpView!!.showToast(acceptTripResult.error)
        }

        apiService.requestToRejectTrip(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(model: OperationResponseModel) {
                        // The trip was rejected, so the stored shared flag is cleared before the
                        // screen closes and later screens do not treat a new trip as shared.
                        if (getIsShared())
                            setIsShared(false)
                        mvpView?.dismissLoadingDialog()
                        mvpView?.closeScreen()
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()

                        val error = if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            "Error: " + e.message

                        mvpView?.showToast(error)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Sends a tour status change for a normal trip, then mirrors it to the host and reacts to the
     * status. On errors the message comes from getErrorMessageFromObject, while the fixed-trip
     * method uses getOperationErrorMessage.
     */
    override fun requestNormalTripAction(tripId: Int, tripType: String, tripTourStatus: String, actualTime:
    Date, location: Location, abortReason: String, deviceId: String) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView!!.showLoadingDialog()

        // The body takes the vehicle id from the loaded trip and the employee id from the user
        // session, so both must be present.
        val body = createNormalTripActionRequestBody(tripId, tripType, tripTourStatus, actualTime,
                location, abortReason, currentViewedTripModel?.vehicleId, deviceId, getUserSession().employeeId)

        Logger.d(body)

        apiService.requestTripAction(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(model: OperationResponseModel) {
                        mvpView!!.dismissLoadingDialog()
                        // The global vehicle id and name are taken from the viewed trip; the id
                        // falls back to 0 and the name to "" when no trip is stored.
                        myVehicleId = currentViewedTripModel?.vehicleNo?.toInt() ?: 0
                        myVehicleName = currentViewedTripModel?.vehicleName ?: ""
                        // The host body is built with hostTripId, and the !! throws when no trip
                        // is stored. requestForHostTripAction sends it only when the running trip
                        // is shared; otherwise it is built and not used.
                        requestForHostTripAction(
                                createNormalTripActionRequestBody(currentViewedTripModel!!.hostTripId,
                                        tripType, tripTourStatus, actualTime, location, abortReason)
                        )

                        when {
                            // Started is matched exactly. It requires runningTripModel to be
                            // non-null, marks it as running, passes the location to
                            // pushDataInFirebase and refreshes device and vehicle data through
                            // requestStartUpAPI.
                            tripTourStatus == TRIP_TOUR_STARTED -> {
                                runningTripModel!!.tripStatus = TRIP_STATUS_RUNNING
                                pushDataInFirebase(location)
                                requestStartUpAPI(deviceId)
                            }

                            // Reached-at-garage is matched case-insensitively, so
                            // "Reached_At_Garage" and "reached_at_garage" both stop location
                            // updates and open the time sheet.
                            tripTourStatus.toLowerCase() == TRIP_TOUR_REACHED_AT_GARAGE.toLowerCase() -> {
                                mvpView?.stopLocationUpdateService()
                                mvpView?.openTimeSheet()
                            }

                        }

                        // The details reload runs for every status, including the two handled
                        // above.
                        requestForAssignmentDetails(mvpView!!.tripId)
                    }

                    override fun onError(e: Throwable) {
                        mvpView!!.dismissLoadingDialog()

                        val error = if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            getErrorMessageFromObject(e)

                        mvpView!!.showToast(error)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Sends a status change for one stop of a fixed trip. tripDetailsId names the detailsList
     * entry, and pax is the passenger count sent with it.
     */
    override fun requestFixedTripAction(tripDetailsId: Int, tripType: String, tripTourStatus: String,
                                        actualTime: Date, location: Location, pax: Int, deviceId: String) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()
        // The backend body uses the local details id, while the host body below uses the matching
        // entry's host details id.
        val body = createFixedTripActionRequestBody(tripDetailsId, tripType, tripTourStatus, actualTime, location, pax,
                currentViewedTripModel?.vehicleId, deviceId, getUserSession().employeeId)

        Logger.d(body)

        apiService.requestTripAction(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(model: OperationResponseModel) {
                        mvpView?.dismissLoadingDialog()
                        myVehicleId = currentViewedTripModel?.vehicleNo?.toInt() ?: 0
                        myVehicleName = currentViewedTripModel?.vehicleName ?: ""
                        // Only a shared running trip is mirrored to the host; its host details id
                        // comes from the detailsList entry whose id equals tripDetailsId.
                        if (runningTripModel?.shared == true)
                        requestForHostTripAction(createFixedTripActionRequestBody(currentViewedTripModel?.
                                                        detailsList?.firstOrNull { it.id == tripDetailsId }?.hostFixedTripDataDetailsId
                                                        ?: throw NullPointerException(),
                                        tripType, tripTourStatus, actualTime, location, pax,
                                        currentViewedTripModel?.vehicleId, deviceId, getUserSession().employeeId)
                        )

                        // Reaching the garage ends the flow in the time sheet with no reload, and
                        // every other status reloads the details.
                        when (tripTourStatus.toLowerCase()) {
                            TRIP_TOUR_REACHED_AT_GARAGE.toLowerCase() -> {
                                mvpView?.stopLocationUpdateService()
                                mvpView?.openTimeSheet()
                            }

                            else -> requestForAssignmentDetails(mvpView!!.tripId)
                        }

                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        Logger.e("Error:  " + e.message)

                        val error = if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            getOperationErrorMessage(e)

                        mvpView!!.showToast(error)
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Sends a trip action in the background: no loading dialog is shown, and success only logs the
     * result. The time is the current moment, and the location is a new Location object with no
     * position set.
     */
    override fun fixedTripAsyncOperation(tripId: Int, tripType: String, tripTourStatus: String, deviceId: String) {
        if (!mvpView!!.isNetworkAvailable())
            return

        // The same Location object is reused in the host body built on success.
        val location = Location("")
        val body = createNormalTripActionRequestBody(tripId, tripType, tripTourStatus, Date(), location, "",
                currentViewedTripModel!!.vehicleId, deviceId, getUserSession().employeeId)

        apiService.requestTripAction(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // No dialog was shown for this request, so success does not dismiss one and
                    // does not reload the details.
                    override fun onNext(model: OperationResponseModel) {
                        myVehicleId = currentViewedTripModel?.vehicleNo?.toInt() ?: 0
                        myVehicleName = currentViewedTripModel?.vehicleName ?: ""

                        // The host body carries the viewed trip's host id;
                        // requestForHostTripAction drops it when the running trip is not shared.
                        requestForHostTripAction(
                                createNormalTripActionRequestBody(currentViewedTripModel!!.hostTripId,
                                        tripType, tripTourStatus, Date(), location)
                        )

                        Logger.d("fixed async operation result  :   " + model.result + "   ::  Error:  " + model.error)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("Error:  " + e.message)
                        mvpView!!.showToast(if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        else
                            getOperationErrorMessage(e))
                    }

                    override fun onComplete() {}
                })
    }

    /**
     * Finds the first later assignment for today, other than currentAssignId, and shows a
     * start-new-trip button for it. No network check is made and no dialog is shown here, although
     * both callbacks dismiss the loading dialog.
     */
    override fun getNextTripList(date: Date, currentAssignId: Int) {
        Logger.e("Call")

        // The same timestamp is sent as both the start and the end of the range, together with the
        // "today" tab.
        val today = getStringFromDate(date, "yyyy-MM-dd HH:mm:ss")
        val calendar = Calendar.getInstance()
        val tz = calendar.timeZone
        // rawOffset is in milliseconds and leaves out daylight saving, so dividing by 3600000
        // gives hours: 3600000 becomes 1.0 and 19800000 becomes 5.5.
        val tzOffset = tz.rawOffset.toDouble()

        apiService.getAssignmentListByTab(getUserSession().employeeId, "today", today, today, tzOffset / 3600000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<AssignmentModel>> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(assignmentModelList: List<AssignmentModel>) {
                        mvpView?.dismissLoadingDialog()
                        Logger.e("Size " + assignmentModelList.size)
                        val nextAssignList: MutableList<AssignmentModel> = mutableListOf()
                        if (assignmentModelList.isNotEmpty()) {
                            // A mutable copy lets the current assignment be removed without
                            // changing the list the server returned.
                            val tempList: MutableList<AssignmentModel> = assignmentModelList.toMutableList()
                            for (assignModel in tempList) {
                                // Only the first entry whose id matches is removed; the break also
                                // ends the loop before the list is changed again while it is being
                                // iterated.
                                if (assignModel.id == currentAssignId) {
                                    tempList.remove(assignModel)
                                    break
                                }
                            }
                            for (assignModel in tempList) {
                                // Every remaining assignment must have dateTimeWithdraw set, or
                                // the method throws. Entries are kept only if that time is
                                // strictly after date.
                                if ((assignModel.dateTimeWithdraw ?: throw NullPointerException()) > date) {
                                    nextAssignList.add(assignModel)
                                }
                            }

                            // The first kept entry in server order is chosen, with no sorting. For
                            // ids 5, 7 and 9 with current 7, and only 9 later than date, the
                            // button is shown for 9.
                            if (nextAssignList.isNotEmpty()) {
                                mvpView?.showStartNewTripButton(nextAssignList[0])
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("Error: " + e.message)
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showToast(if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        else mvpView?.getResourceText(R.string.failed)!!)

                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Ends the current trip by sending back-to-garage and reached-at-garage actions together, then
     * starts nextTripModel once both succeed.
     */
    override fun finishTripAndStartNext(tripId: Int, tripType: String, location: Location, nextTripModel: AssignmentModel) {
        // Here the method returns only when the view reports no network; when no view is attached
        // it goes on.
        if (mvpView?.isNetworkAvailable() == false)
            return

        // Both bodies are built with the same location and share the empty abort reason.
        val finalActionRequest = createNormalTripActionRequestBody(tripId, tripType, TRIP_TOUR_BACK_TO_GARAGE,
                Date(), location, "")

        val callBackGarageRequest = createNormalTripActionRequestBody(tripId, tripType, TRIP_TOUR_REACHED_AT_GARAGE,
                Date(), location, "")

        mvpView?.showLoadingDialog()

        // zip waits for one response from each request and throws both away, emitting only true,
        // so onNext runs only if both calls succeed. An error from either one goes to onError.
        Observable.zip(apiService.requestTripAction(finalActionRequest),
                apiService.requestTripAction(callBackGarageRequest),
                BiFunction<OperationResponseModel, OperationResponseModel, Boolean> { _, _ ->
                    return@BiFunction true
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Boolean> {
                    override fun onComplete() {

                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(details: Boolean) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.startNewTrip(nextTripModel)
                        // The host copy uses runningTripModel rather than the viewed trip, and the
                        // literal trip type "fixed" instead of tripType. It is sent after
                        // startNewTrip has already been called, and its outcome is not checked.
                        if (runningTripModel != null && runningTripModel!!.shared) {
                            val finalActionRequestHost = createNormalTripActionRequestBody(runningTripModel!!.hostTripId,
                                    "fixed", TRIP_TOUR_BACK_TO_GARAGE, Date(), location, "")

                            val callBackGarageRequestForHost = createNormalTripActionRequestBody(runningTripModel!!.hostTripId,
                                    "fixed", TRIP_TOUR_REACHED_AT_GARAGE, Date(), location, "")

                            CustomRetrofitCall.requestfinishTripAndStartNextForHost(runningTripModel!!.hostBaseUrl,
                                    finalActionRequestHost, callBackGarageRequestForHost, runningTripModel!!.hostDomain)

                        }
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showErrorMessage(mvpView?.getResourceText(R.string.failed)!!)
                    }
                })
    }

    /**
     * Fetches startup data for the given device id, with "android" as the platform, and stores the
     * device and vehicle values in globals.
     */
    override fun requestStartUpAPI(uniqueUUID: String) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView?.showLoadingDialog()

        apiService.requestForInitialData(uniqueUUID, "android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<StartUpModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(model: StartUpModel) {
                        mvpView?.dismissLoadingDialog()

                        // These four globals are replaced together from one response, so device
                        // and vehicle values always come from the same reply.
                        myDeviceId = model.deviceId
                        myVehiclePrimaryKey = model.vehiclePrimaryKeyId
                        myVehicleId = model.vehicleId
                        myVehicleName = model.vehicleName
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showToast(if (AppHelper.isDataNotAvailable(e.message.orEmpty()))
                            mvpView!!.getResourceText(R.string.waiting_for_network)
                        else
                            getOperationErrorMessage(e))
                    }

                    override fun onComplete() {

                    }
                })
    }

    /**
     * Fetches the audio for one shift at audioPosition and plays it when the response has a URL.
     */
    override fun requestForAudio(id: Int, audioPosition: Int) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()
        Logger.d("Shift id $id")
        apiService.getShiftAudio(id, audioPosition)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ShiftAudioResponse> {
                    override fun onSubscribe(d: Disposable) {
                        Logger.d("Subscribed")
                    }

                    override fun onNext(t: ShiftAudioResponse) {
                        mvpView?.dismissLoadingDialog()
                        // An empty URL means there is nothing to play, and the dialog is simply
                        // closed.
                        if (t.url != "")
                            mvpView?.playAudio(t.url)
                    }

                    // Errors close the dialog without any message to the user.
                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * Mirrors an action to the host server, but only when the global running trip is shared;
     * otherwise the body is only logged. Host data is read from runningTripModel, not from the
     * viewed trip.
     */
    private fun requestForHostTripAction(requestBody: RequestBody) {
        Logger.d(requestBody)

        // Each of the five host fields must be present; a missing one throws NullPointerException
        // before any host data is stored or sent.
        if (runningTripModel?.shared == true) {
            setHostInfo(runningTripModel?.hostDomain ?: throw NullPointerException(),
                    runningTripModel?.hostBaseUrl ?: throw NullPointerException(),
                    runningTripModel?.hostTripId ?: throw NullPointerException(),
                    runningTripModel?.hostGenTid ?: throw NullPointerException(),
                    runningTripModel?.targetDomainPrefix ?: throw NullPointerException())

            // The shared flag is set again here, so later accept checks through getIsShared see
            // the trip as shared.
            setIsShared(true)
            val actionResult = CustomRetrofitCall.requestTripActionForHost(
                    runningTripModel?.hostBaseUrl ?: throw NullPointerException(),
                    requestBody,
                    runningTripModel?.hostDomain ?: throw NullPointerException()
            )
            // A host failure only shows a toast; the backend action that came before it is not
            // undone.
            if (actionResult.error.isNotEmpty())
                mvpView!!.showToast(actionResult.error)
        }
    }
}
