/*
 * Loads one tab's assignments from ApiService on an IO thread and delivers them to the view on the
 * main thread. A network check comes first; then the loading dialog is shown. On success the view
 * gets the list, after which both the dialog and the refresh spinner are closed. On error both are
 * closed too, a waiting toast may be shown, and an unauthorized code redirects to login. A view
 * must be attached before the call, since mvpView is dereferenced with `!!`.
 */
package no.evverio.teq.features.assignment

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession

class AssignmentListPresenter<V : AssignmentListMvpView> @Inject constructor(
    private var apiService: ApiService
) : BasePresenter<V>(), AssignmentListMvpPresenter<V> {

    override fun getAssignmentList(tab: String, dateFrom: String, dateTo: String) {
        // Without a network, the spinner is stopped and no request or loading dialog follows.
        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }
        mvpView?.showLoadingDialog()

        // rawOffset leaves out daylight saving, so the offset sent is the zone's standard offset.
        val tz = Calendar.getInstance().getTimeZone()
        // UTC offset of the device in hours
        val timeOffset = tz.rawOffset.toDouble() / (60 * 60 * 1000)
        // The offset is sent as fractional hours; for example, 19,800,000 ms for UTC+5:30 gives
        // 5.5.
        apiService.getAssignmentListByTab(
            getUserSession().employeeId, tab,
            dateFrom, dateTo, timeOffset
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<AssignmentModel>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(assignmentList: List<AssignmentModel>) {

                    // The list is handed over before the dialogs close, so the view is filled
                    // while the spinner is still showing.
                    mvpView?.initAssignmentList(assignmentList)
                    mvpView?.dismissLoadingDialog()
                    mvpView?.dismissRefreshLayout()
                }

                override fun onError(e: Throwable) {
                    Logger.e(e.message)
                    mvpView?.dismissRefreshLayout()
                    mvpView?.dismissLoadingDialog()
                    // The toast appears only when the message marks data as unavailable; a null
                    // message takes the plain log branch instead.
                    if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                        val resourceText = mvpView?.getResourceText(R.string.waiting_for_network)!!
                        mvpView?.showToast(resourceText)
                    } else {
                        Logger.e(e.message)
                    }

                    // An unauthorized response sends the user to login, whichever toast branch
                    // ran.
                    if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                        mvpView?.redirectToLogin()
                    }

                }

                override fun onComplete() {

                }
            })

    }
}
