/*
 * Presenter that turns bus log actions into ApiService calls and reports the results to the
 * attached view. Each call shows a loading dialog, runs the request on the io scheduler and
 * handles onNext and onError on the main thread, dismissing the dialog in both cases. Save and
 * send pick create or update by id in the same way. They differ only in the view callback on
 * success, and errors are only logged.
 */
package no.evverio.teq.features.createBusLog

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.BusLogModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.createBusLogRequestBody

import okhttp3.RequestBody

import org.json.JSONException

class CreateBusLogPresenter<V : CreateBusLogMvpView> @Inject constructor(private val apiService: ApiService) :
        BasePresenter<V>(),
        CreateBusLogMvpPresenter<V> {

    @Throws(JSONException::class)
    override fun saveBusLog(busLog: BusLogModel) {

        // An id of zero or below is treated as a new log: id 0 goes to createBusLog, while id 42
        // goes to updateBusLog(42, body).
        if (busLog.id <= 0) {
            mvpView?.showLoadingDialog()
            // The request body is built synchronously before subscribing, so a JSONException from
            // createBusLogRequestBody leaves saveBusLog before any request starts.
            apiService.createBusLog(createBusLogRequestBody(busLog))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BusLogModel> {
                        override fun onComplete() {}
                        // The Disposable is not kept, so this request cannot be cancelled from
                        // here.
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(t: BusLogModel) {
                            // If mvpView is null when the response arrives, the safe calls skip
                            // both the dismissal and the result.
                            mvpView?.dismissLoadingDialog()
                            // The model returned by the server, not the argument, is handed to the
                            // view.
                            mvpView?.showSuccessDialog(t)
                        }

                        // The view gets no error callback, so on failure the user only sees the
                        // loading dialog close.
                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            mvpView?.dismissLoadingDialog()
                        }
                    })
        } else {
            mvpView?.showLoadingDialog()
            val body: RequestBody = createBusLogRequestBody(busLog)
            apiService.updateBusLog(busLog.id, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BusLogModel> {
                        override fun onComplete() {}
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(t: BusLogModel) {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.showSuccessDialog(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            mvpView?.dismissLoadingDialog()
                        }
                    })
        }
    }

    @Throws(JSONException::class)
    override fun sendBusLog(busLog: BusLogModel) {
        // Uses the same create-or-update split by id as saveBusLog.
        if (busLog.id <= 0) {
            mvpView?.showLoadingDialog()
            apiService.createBusLog(createBusLogRequestBody(busLog))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BusLogModel> {
                        override fun onComplete() {}
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: BusLogModel) {
                            mvpView?.dismissLoadingDialog()
                            // On success, sending hands the returned model to saveAndCloseView
                            // rather than showSuccessDialog.
                            mvpView?.saveAndCloseView(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            mvpView?.dismissLoadingDialog()
                        }
                    })
        } else {
            mvpView?.showLoadingDialog()
            apiService.updateBusLog(busLog.id, createBusLogRequestBody(busLog))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<BusLogModel> {
                        override fun onComplete() {}
                        override fun onSubscribe(d: Disposable) {}
                        override fun onNext(t: BusLogModel) {
                            mvpView?.dismissLoadingDialog()
                            mvpView?.saveAndCloseView(t)
                        }

                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            mvpView?.dismissLoadingDialog()
                        }
                    })
        }
    }

    /**
     * Fetches one bus log by id and passes the server's copy to updateBusLogOfView. The id is not
     * checked here, so callers must supply an existing one.
     */
    override fun showBusLog(id: Int) {
        mvpView?.showLoadingDialog()
        apiService.getBusLogDetails(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BusLogModel> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {}

                    // A failed load leaves the view's current bus log unchanged and only logs the
                    // message.
                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()
                    }

                    override fun onNext(t: BusLogModel) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.updateBusLogOfView(t)
                    }
                })
    }
}
