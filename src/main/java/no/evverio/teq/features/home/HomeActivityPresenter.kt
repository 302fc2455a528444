/*
 * Drives the home screen by sending ApiService requests on the io scheduler, receiving results on
 * the Android main thread and passing them to the attached HomeActivityMvpView. Most requests
 * check network availability first and return silently when offline. The two requests that show a
 * loading dialog dismiss it on both success and error. The startup request writes device, vehicle,
 * running trip and key values into shared top-level properties in networkIO, then reads them
 * straight away to decide on location updates. Trip validity merges trip details and the company
 * list into one callback, and checkVersion reads a Firestore document to decide whether to show a
 * major update prompt.
 */
package no.evverio.teq.features.home

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.models.OperationResponseModel
import no.evverio.teq.models.StartUpModel
import no.evverio.teq.models.UnreadNewsCounterModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.apiKey
import no.evverio.teq.networkIO.createFCMSubscriptionRequestBody
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.myDeviceId
import no.evverio.teq.networkIO.myVehicleId
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.networkIO.myVehiclePrimaryKey
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.TRIP_TOUR_MID_STOP
import no.evverio.teq.utils.getUserSession

import org.json.JSONException

/**
 * Inherits mvpView from BasePresenter. The injected apiService handles every backend call here
 * except the Firestore version lookup.
 */
class HomeActivityPresenter<V : HomeActivityMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(),
    HomeActivityMvpPresenter<V> {


    override fun requestForUnreadNewsCount()
    {
        // mvpView!! requires an attached view. When offline, the method returns before the dialog
        // is shown, so there is nothing to dismiss.
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()

        // The employee id comes from the stored user session. Network work runs on io and
        // callbacks run on the main thread, so they can update the view.
        apiService.requestForUnreadNewsCount(getUserSession().employeeId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<UnreadNewsCounterModel> {
                override fun onNext(counterModel: UnreadNewsCounterModel) {
                    mvpView?.dismissLoadingDialog()
                    // Only the badge at position 3 is updated, and a count of zero is still passed
                    // to the view.
                    val homeMenuPosition = 3
                    mvpView?.setNavigationMenuItemNotification(homeMenuPosition, counterModel.unreadNews)
                }

                override fun onComplete() {
                }

                override fun onError(t: Throwable) {
                    Logger.e("Error:  ${t.message}")
                    mvpView?.apply {
                        dismissLoadingDialog()
                        // If AppHelper.isDataNotAvailable flags the error message, the
                        // waiting-for-network text is shown. A null message is checked as an empty
                        // string. Any other error shows the message extracted from the throwable.
                        val errorMessage = if (AppHelper.isDataNotAvailable(t.message ?: "")) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            t.getErrorMessageFromObject()
                        }
                        showToast(errorMessage)
                    }
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }


    @Throws(JSONException::class)
    override fun requestToSubscripbe() {

        // No loading dialog is shown, and the outcome is only logged, so the user sees nothing on
        // success or failure.
        if (!mvpView!!.isNetworkAvailable()) return
        val requestBody = createFCMSubscriptionRequestBody()
        apiService.requestForFCMSubscribtion(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<OperationResponseModel> {
                override fun onNext(response: OperationResponseModel) {
                    // The result is lower-cased before comparison, so SUCCESS and Success both
                    // count as success. Any other value is logged as a failure.
                    if (response.result!!.toLowerCase() == "success") {
                        Logger.d("FCM register successfully")
                    } else {
                        Logger.d("FCM register failed.... Result:  ${response.result}      Response: ${response.result}")
                    }
                }

                override fun onComplete() {}
                override fun onError(t: Throwable) {
                    Logger.e("Error: ${t.message}")
                }


                override fun onSubscribe(d: Disposable) {

                }

            })
    }

    @Throws(JSONException::class)
    override fun requestToUnsubscribe() {
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()
        val requestBody = createFCMSubscriptionRequestBody()
        // Uses the same request body builder as subscription but sends it to the unsubscription
        // endpoint.
        apiService.requestForFCMUnsubscribtion(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<OperationResponseModel> {
                // Any response counts as success, whatever its result field says, and leads to
                // clearing history and opening the login screen.
                override fun onNext(response: OperationResponseModel) {
                    mvpView?.dismissLoadingDialog()
                    mvpView?.clearAllHistoryAndOpenLoginScreen()
                }

                override fun onComplete() {}

                // On failure the user stays on the home screen and sees the extracted error
                // message prefixed with Failed.
                override fun onError(t: Throwable) {

                    mvpView?.dismissLoadingDialog()
                    val errorMessage = t.getErrorMessageFromObject()
                    mvpView?.showToast("Failed:  ${errorMessage}")
                    Logger.e("Error:  ${t.message}")
                }

                override fun onSubscribe(d: Disposable) {
                }

            })
    }

    override fun requestStartUpAPI(uniqueUUID: String) {
        if (!mvpView!!.isNetworkAvailable()) return
        // The call's only inputs are the UUID and the fixed platform string android.
        apiService.requestForInitialData(uniqueUUID, "android")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Observer<StartUpModel> {
                override fun onNext(startUpModel: StartUpModel) {
                    // All six shared values are assigned before showWelcomePopUp. This means the
                    // popup and the running-trip check below use this response's vehicle, not a
                    // previous one.
                    myDeviceId = startUpModel.deviceId
                    myVehiclePrimaryKey = startUpModel.vehiclePrimaryKeyId
                    myVehicleId = startUpModel.vehicleId
                    myVehicleName = startUpModel.vehicleName
                    runningTripModel = startUpModel.runningTrip
                    apiKey = startUpModel.apiKey
                    mvpView?.showWelcomePopUp(myVehicleName)

                    // Start location updates only for a running trip on this vehicle that is not at a mid stop
                    if (runningTripModel != null && myVehiclePrimaryKey == runningTripModel?.vehicleId && startUpModel.runningTrip?.tourStatus != TRIP_TOUR_MID_STOP) {
                        // For example, with primary key 12 and a running trip whose vehicleId is
                        // 12 and whose tourStatus differs from TRIP_TOUR_MID_STOP, the service
                        // starts. A null running trip or a vehicleId of 13 does not start it.
                        mvpView?.startLocationUpdateService()
                    }
                }

                override fun onComplete() {}

                override fun onError(t: Throwable) {
                    // The network toast and the unauthorized redirect are decided separately, so
                    // one error can produce both, either or neither. Messages not flagged as
                    // network problems are only logged.
                    if (AppHelper.isDataNotAvailable(t.message ?: "")) {
                        val resourceText = mvpView?.getResourceText(R.string.waiting_for_network) ?: ""
                        mvpView?.showToast(resourceText)
                    } else {
                        Logger.e(t.message)
                    }

                    val errorCode = getErrorCode(t)
                    // Only an unauthorized status redirects to login. Any other error code leaves
                    // the user on the home screen.
                    if (errorCode == HTTP_ERROR_CODE_UNAUTHORIZED) {
                        mvpView?.redirectToLogin()
                    }

                }

                override fun onSubscribe(d: Disposable) {
                }
            })
    }

    override fun checkTripValidity(tripId: Int, tripType: String) {
        // Fetches trip details for the given id and type. This call does not check network
        // availability first.
        val tripInfoObservable: Observable<AssignmentDetailsModel> = apiService.getAssignmentDetailsByTripId(tripId, tripType)
            .onErrorResumeNext(Function<Throwable, ObservableSource<out AssignmentDetailsModel>> { error ->
                if (error.localizedMessage.contains("500", true)) {
                    Observable.just(AssignmentDetailsModel())
                } else {
                    Observable.error(error)
                }
            })

        val companyListObservable = apiService.getCompanyList()
        // zip emits once both sources have produced a value, pairing them by position: index 0 is
        // the trip and index 1 is the company list, matching the list order. If either source
        // errors, the error consumer runs and no pair is delivered.
        Observable.zip(mutableListOf(tripInfoObservable, companyListObservable)) { result ->
            Pair(result[0] as AssignmentDetailsModel, result[1] as List<CompanyModel>)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                // The view receives both values at once, so it never handles trip details without
                // the company list.
                mvpView?.handleTripDetailsData(it.first, it.second)
            }, Consumer {
                it.printStackTrace()
                // Uses the same message choice as the unread count request: waiting-for-network
                // text when data is unavailable, otherwise the extracted error message.
                mvpView?.apply { showToast(if (AppHelper.isDataNotAvailable(it.message ?: "")) getResourceText(R.string.waiting_for_network) else it.getErrorMessageFromObject()) }
            })
    }

    /**
     * This method is not part of HomeActivityMvpPresenter, so callers need the concrete presenter
     * type. It reads version_details/latest from Firestore, and only a successful read is handled.
     */
    fun checkVersion() {

        var db = FirebaseFirestore.getInstance()
        val docRef = db.collection("version_details").document("latest")
        docRef.get().addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
            override fun onSuccess(documentSnapshot: DocumentSnapshot?) {
                // If the version_code_android field is missing, getLong returns null and the let
                // block is skipped, so no dialog appears.
                val versionCode = documentSnapshot!!.getLong("version_code_android")
                versionCode?.let {
                    println("Version code for qa $")
                    // The dialog appears only when the stored code is strictly greater than the
                    // fixed threshold, and it is always shown as a major update. An equal or lower
                    // code does nothing.
                    if (it > 2021021101L) {
                        mvpView?.showUpdateDialog(true)
                    }
                }

            }
        })

    }

}
