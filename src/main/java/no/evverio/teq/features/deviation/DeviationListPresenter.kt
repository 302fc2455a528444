/*
 * Fetches one page of deviations for a filter and hands it to the attached view. Each call first
 * checks the network, then shows a loading dialog. The ApiService request runs on the IO
 * scheduler, and its result or error is delivered on the main thread. There the view closes its
 * dialog and refresh spinner.
 */
package no.evverio.teq.features.deviation

import com.orhanobut.logger.Logger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.responsePojo.DeviationListResponsePojo
import no.evverio.teq.utils.AppHelper

class DeviationListPresenter<V : DeviationListMvpView> @Inject
constructor(var apiService: ApiService) : BasePresenter<V>(), DeviationListMvpPresenter<V> {

    override fun requestForDeviationList(filterType: String, pageNumber: Int, itemSize: Int) {
        // Without a network no request is made. dismissRefreshLayout still runs, so the fragment's
        // paging flag and spinner are reset.
        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }

        mvpView?.showLoadingDialog()

        apiService.getDeviationList(filterType, pageNumber, itemSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<DeviationListResponsePojo> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: DeviationListResponsePojo) {
                        mvpView?.dismissLoadingDialog()
                        // mvpView is read with a safe call, so if it is null when the response
                        // arrives the result is skipped.
                        mvpView?.updateDeviationList(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e("Error:  ${e.message}")
                        mvpView?.let { view ->
                            view.dismissLoadingDialog()
                            view.dismissRefreshLayout()
                            // If AppHelper.isDataNotAvailable accepts the message, the toast shows
                            // the waiting_for_network text. Any other error, including one with no
                            // message, uses getErrorMessageFromObject.
                            view.showToast(
                                    if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true)
                                        mvpView?.getResourceText(R.string.waiting_for_network)!!
                                    else
                                        e.getErrorMessageFromObject()
                            )
                        }
                    }

                    override fun onComplete() {

                    }
                })
    }
}
