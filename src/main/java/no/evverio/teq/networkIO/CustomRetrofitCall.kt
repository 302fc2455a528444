/*
 * Wraps the app's Retrofit services in calls that either block until a response arrives or run in
 * the background. getStatusUpData and getAssignmentDetailsData get the default service from a new
 * NetworkModule and block on execute(). The ForHost methods build a host service from baseUrl plus
 * "/api/" and hostDomain, and three of them make the caller wait for an RxJava request. The
 * blocking methods return default models instead of throwing when an I/O or request error is
 * handled. Only getStatusUpData writes shared state: it copies ids, vehicle name, running trip and
 * apiKey into top-level vars.
 */
package no.evverio.teq.networkIO

import android.content.Context
import android.provider.Settings

import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.OperationResponseModel
import no.evverio.teq.models.StartUpModel

import okhttp3.RequestBody

object CustomRetrofitCall {

    /**
     * Blocks the calling thread on execute(), so it must not run on the Android main thread. If an
     * IOException is caught, a default StartUpModel with didFailed set is returned and the globals
     * keep their previous values.
     */
    fun getStatusUpData(context: Context): StartUpModel {
        var data = StartUpModel()
        val apiService = NetworkModule().provideApiService()
        // The device is identified by its ANDROID_ID from getDeviceUUID, sent together with the
        // platform string "android".
        val call = apiService.requestForInitialsData(getDeviceUUID(context),"android")
        try {
            val body = call.execute().body()
            // Retrofit leaves body() null for a non-2xx response, so that case is reported through
            // didFailed with errorMessage left at its default.
            if (body == null) {
                data.didFailed = true
                return data
            }
            data = body

            // This is reached only with a non-null body, so the null-body path also leaves the
            // globals untouched; after this point the returned model and the globals hold the same
            // values.
            myDeviceId = data.deviceId
            myVehicleId = data.vehicleId
            myVehicleName = data.vehicleName
            runningTripModel = data.runningTrip
            apiKey = data.apiKey
        } catch (e: IOException) {
            e.printStackTrace()
            data.didFailed = true
            data.errorMessage = e.message ?: ""
        }

        return data

    }

    /**
     * Blocks on execute() like getStatusUpData, so the same threading rule applies; an IOException
     * and a null body both return the empty model created on entry.
     */
    fun getAssignmentDetailsData(tripId: Int,
                                 tripType: String): AssignmentDetailsModel {
        var data = AssignmentDetailsModel()
        val apiService = NetworkModule().provideApiService()
        val call = apiService.getAssignmentDetailsForCheckTripStatusByTripId(tripId,tripType)
        try {
            // The elvis operator keeps that default instance when body() is null.
            data = call.execute().body() ?: data
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return data

    }

    fun getDeviceUUID(context: Context):String{

        // The value is read through the context's content resolver and returned unchanged.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    }

    /**
     * Sends both trip-action bodies to the host and returns immediately; nothing is handed back to
     * the caller.
     */
    fun requestfinishTripAndStartNextForHost(baseUrl: String,
                                             requestBodyBackToGarage: RequestBody,
                                             requestBodyReachedAtGarage: RequestBody,
                                             hostDomain: String) {
        val networkModule = NetworkModule()
        // "/api/" is appended without checking baseUrl, so a baseUrl that already ends in "/"
        // produces "//api/".
        val apiService = networkModule.provideHostApiService(baseUrl + "/api/", hostDomain)
       val requestBack =
                    apiService.requestTripAction(requestBodyBackToGarage)
        val requestReached =
                apiService.requestTripAction(requestBodyReachedAtGarage)

                    // zip emits true only after each request has emitted a value, and calls
                    // onError if either one fails. Both requests are subscribed on the io
                    // scheduler, and the observer receives results on the main thread.
                    Observable.zip(requestBack, requestReached, BiFunction<OperationResponseModel, OperationResponseModel, Boolean> { _, _ -> true })
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : io.reactivex.Observer<Boolean> {
                                override fun onSubscribe(d: Disposable) {
                                }

                                override fun onNext(value: Boolean) {
                                }

                                override fun onError(e: Throwable) {
                                }

                                override fun onComplete() {
                                }
                            })

    }


    /**
     * Sends requstBody through requestTripAction on a host service and returns the first emitted
     * response.
     */
    fun requestTripActionForHost(baseUrl: String,
                                 requstBody: RequestBody,
                                 hostDomain: String)
            : OperationResponseModel {
        // This stays the default OperationResponseModel when the request errors or completes
        // without emitting, so callers get an empty model instead of an exception.
        var t_resultModel = OperationResponseModel()

        val networkModule = NetworkModule()
        val apiService = networkModule.provideHostApiService(baseUrl + "/api/", hostDomain)
        // The request runs on the io scheduler and the caller waits for it to end, while onNext
        // stores the response in t_resultModel. Errors are only logged.
        apiService.requestTripAction(requstBody)
                .subscribeOn(Schedulers.io())
                .blockingSubscribe(object : io.reactivex.Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(value: OperationResponseModel) {
                        t_resultModel = value
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e)
                    }

                    override fun onComplete() {
                    }

                })

        return t_resultModel
    }

    /**
     * Sends body through requestToAcceptTrip on the host service and returns its response.
     */
    fun requestTripAcceptForHost(baseUrl: String,
                                 body: RequestBody,
                                 hostDomain: String)
            : OperationResponseModel {
        // Returned unchanged if the request fails, like the result in requestTripActionForHost.
        var t_resultModel = OperationResponseModel()

        val networkModule = NetworkModule()
        val apiService = networkModule.provideHostApiService(baseUrl + "/api/", hostDomain)
        // Same threading as requestTripActionForHost: onNext sets t_resultModel before
        // returning, and errors are only logged.
        apiService.requestToAcceptTrip(body)
                .subscribeOn(Schedulers.io())
                .blockingSubscribe(object : io.reactivex.Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(value: OperationResponseModel) {
                        t_resultModel = value
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e)
                    }

                    override fun onComplete() {
                    }

                })

        return t_resultModel
    }

    /**
     * Sends body through requestToRejectTrip on the host service and returns its response.
     */
    fun requestTripRejectForHost(baseUrl: String,
                                 body: RequestBody,
                                 hostDomain: String)
            : OperationResponseModel {
        // Returned unchanged if the request fails, like the result in requestTripActionForHost.
        var t_resultModel = OperationResponseModel()

        val networkModule = NetworkModule()
        val apiService = networkModule.provideHostApiService(baseUrl + "/api/", hostDomain)
        // Same threading as requestTripActionForHost: onNext sets t_resultModel before
        // returning, and errors are only logged.
        apiService.requestToRejectTrip(body)
                .subscribeOn(Schedulers.io())
                .blockingSubscribe(object : io.reactivex.Observer<OperationResponseModel> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(value: OperationResponseModel) {
                        t_resultModel = value
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e)
                    }

                    override fun onComplete() {
                    }

                })

        return t_resultModel
    }

}
