/*
 * Loads the bus log list for a vehicle id from ApiService and hands it to the attached view.
 * requestForBusLogList checks the network and shows a loading dialog. It runs the call on the io
 * scheduler and delivers the result on the main thread to an anonymous Observer. The Observer's
 * Disposable is kept in request, which detachView disposes before the base detach. A view must be
 * attached when the request starts, since mvpView is dereferenced with !!.
 */
package no.evverio.teq.features.busLog

import android.util.Log
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.response.BusLogListResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

class BusLogListPresenter<V : BusLogListMvpView>
@Inject constructor(var apiService: ApiService) : BasePresenter<V>(), BusLogListMvpPresenter<V> {

    /** The running list request, disposed when the view detaches. */
    private var request: Disposable? = null

    override fun detachView() {
        request?.dispose()
        super.detachView()
    }

    override fun requestForBusLogList(vehicleId: Int) {
        // With no network nothing is requested; only the refresh indicator is dismissed, and there
        // is no loading dialog to close.
        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }
        mvpView?.showLoadingDialog()
        apiService.getBusLogList(vehicleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BusLogListResponse> {
                    override fun onSubscribe(d: Disposable) {
                        request = d
                    }

                    override fun onNext(t: BusLogListResponse) {
                        mvpView!!.dismissLoadingDialog()
                        mvpView!!.updateBusLogList(t)
                    }

                    override fun onError(e: Throwable) {
                        Log.e("BusLogListPresenter", "Bus log list request failed", e)
                        mvpView?.dismissLoadingDialog()
                        mvpView?.dismissRefreshLayout()
                        // A message that AppHelper.isDataNotAvailable matches is shown as the
                        // waiting_for_network text; any other error, including one with a null
                        // message, uses getErrorMessageFromObject.
                        mvpView?.showToast(if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else e.getErrorMessageFromObject())
                    }

                    override fun onComplete() {}
                })
    }

}
