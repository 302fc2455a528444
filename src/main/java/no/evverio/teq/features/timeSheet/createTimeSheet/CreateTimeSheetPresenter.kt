/*
 * Drives the create-time-sheet screen by running three ApiService requests and passing each result
 * or error to the attached view. Each request shows a loading dialog, runs the network call on the
 * IO scheduler and handles the result on the Android main thread, where the dialog is dismissed
 * first. Results go to the view as a list of unsubmitted trips, one trip's assignment details, or
 * a closed dialog after a successful submit. Failures in all three produce a toast, chosen the
 * same way.
 */
package no.evverio.teq.features.timeSheet.createTimeSheet

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.isRequireRefresh
import okhttp3.RequestBody

/**
 * The view type V is bound through BasePresenter and reached as mvpView; ApiService arrives
 * through constructor injection.
 */
class CreateTimeSheetPresenter<V : CreateTimeSheetMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), CreateTimeSheetMvpPresenter<V> {


    override fun requestForUnsubmittedTripList(driverId: Int, tripType: String) {

        // The dialog is shown before subscribing, and onNext and onError each dismiss it.
        mvpView!!.showLoadingDialog()
        // The request runs on Schedulers.io(), and results are delivered on the main thread so the
        // view can be updated directly.
        apiService.requestForUnsubmitTripList(driverId,tripType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UnsubmitTripModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    // The dialog is dismissed before the list is handed to the view.
                    override fun onNext(tripModels: UnsubmitTripModel) {
                        mvpView!!.dismissLoadingDialog()
                        mvpView!!.showTripList(tripModels)
                    }

                    override fun onError(e: Throwable) {

                        mvpView!!.dismissLoadingDialog()
                        // When the exception has a message and AppHelper.isDataNotAvailable
                        // returns true for it, the waiting_for_network string is shown; otherwise
                        // the text comes from getErrorMessageFromObject.
                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network) ?: throw NullPointerException()
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(message)
                    }
                })
    }

    /**
     * Loads the assignment details for one trip, identified by both its id and its trip type.
     */
    override fun getTripDetails(tripId: Int, tripType: String) {

        mvpView!!.showLoadingDialog()
        apiService.getAssignmentDetailsByTripId(tripId, tripType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AssignmentDetailsModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: AssignmentDetailsModel) {
                        mvpView!!.dismissLoadingDialog()
                        mvpView!!.showTripDetails(t)
                    }

                    override fun onError(e: Throwable) {

                        mvpView!!.dismissLoadingDialog()
                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network) ?: throw NullPointerException()
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(message)
                    }
                })

    }

    /**
     * Submits a prepared multipart or raw RequestBody as a new time sheet entry.
     */
    override fun requestForCreateTimeSheet(body: RequestBody) {

        mvpView!!.showLoadingDialog()
        apiService.requestToCreateTimeSheetEntry(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<CreateTimeSheetModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // The response model is not read; only success matters here.
                    override fun onNext(t: CreateTimeSheetModel) {

                        mvpView!!.dismissLoadingDialog()
                        // The shared isRequireRefresh flag from utils is set before the dialog
                        // closes, and only on success.
                        isRequireRefresh = true
                        mvpView!!.closeDialog()
                    }

                    // On failure the dialog stays open, so the user sees the toast and can retry.
                    override fun onError(e: Throwable) {

                        mvpView!!.dismissLoadingDialog()
                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network) ?: throw NullPointerException()
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(message)
                    }
                })

    }
}
