/*
 * Checks a deviation report and, if the view reports a network connection, builds a request body
 * and posts it through the injected API service. The call runs on an IO thread and its results
 * come back on the Android main thread. A loading dialog is shown before the call and dismissed on
 * both success and error. Success shows a confirmation toast and closes the dialog. Errors show
 * either a waiting-for-network text or a message taken from the throwable.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.DeviationModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.createAddDeviationRequestBody
import no.evverio.teq.utils.AppHelper

import org.json.JSONException

class AddDeviationPresenter<V : AddDeviationMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), AddDeviationMvpPresenter<V> {

    @Throws(JSONException::class)
    override fun requestToAddDeviation(categoryId: Int, tripId: Int, tripType: String, date: Date, description: String) {

        // An empty description stops here with a prompt toast, so no request is sent and no
        // loading dialog appears.
        if (description.isEmpty()) {
            mvpView?.showToast(mvpView!!.getResourceText(R.string.please_enter_deviation_comment))

        } else {
            // With no network, the method returns without any toast or dialog from this presenter.
            if (!mvpView!!.isNetworkAvailable()) {
                return
            }
            val body = createAddDeviationRequestBody(tripId, tripType, categoryId, date, description)
            mvpView?.showLoadingDialog()

            // subscribeOn moves the network call to the IO scheduler, and observeOn delivers the
            // callbacks on the main thread, where the view updates run.
            apiService.requestToAddDeviation(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<DeviationModel> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(deviationModel: DeviationModel) {
                    mvpView?.dismissLoadingDialog()
                    mvpView?.showToast(mvpView!!.getResourceText(R.string.deviation_created_successfully))
                    mvpView?.closeDialog()
                }

                override fun onError(e: Throwable) {
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        // If AppHelper.isDataNotAvailable accepts the throwable's message, the
                        // waiting-for-network text is shown. A null message or a false result
                        // falls back to getErrorMessageFromObject.
                        val msg = if (e.message?.let { m -> AppHelper.isDataNotAvailable(m) } == true)
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        else {
                            e.getErrorMessageFromObject()
                        }
                        it.showToast(msg)
                    }
                }
            })
        }

    }

}
