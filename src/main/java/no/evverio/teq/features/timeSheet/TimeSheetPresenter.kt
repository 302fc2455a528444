/*
 * Backs the time sheet screen by fetching sheets, deleting an entry and fetching an entry's log.
 * Each request checks the network through the attached view, shows a loading dialog, then calls
 * ApiService on the io scheduler and handles the result on the Android main thread. Every error
 * path dismisses the dialog and shows a toast with either the waiting_for_network text or the
 * message taken from the error. The view must be attached when a request starts, because the
 * opening checks use !!, while the callbacks use ?. so a detached view just misses the update.
 */
package no.evverio.teq.features.timeSheet

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.models.TimeSheetModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.responsePojo.TimeSheetEntryDeleteResponse
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession

class TimeSheetPresenter<V : TimeSheetMvpView> @Inject constructor(private var apiService: ApiService) : BasePresenter<V>(), TimeSheetMvpPresenter<V> {

    /****************** Requesting for Time Sheet Data **************/

    override fun requestForTimeSheetData(dateFrom: String, dateTo: String) {
        // With no network the method returns before the dialog is shown, so no dialog is left open
        // and no call is made.
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView!!.showLoadingDialog()
        // Credentials and IDs are read from the user session on every call, and the literal "All"
        // is passed in two argument positions.
        apiService.requestForTimeSheetData(getUserSession().baseUrl,
                getUserSession().username,
                getUserSession().password,
                "All",
                getUserSession().userId,
                getUserSession().employeeId,
                dateFrom,
                dateTo,
                "All")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<TimeSheetModel>> {

                    override fun onSubscribe(d: Disposable) {}

                    // For a response [A with no entries, B, C] the view receives [C, B]: empty
                    // sheets are dropped and the order is reversed from the response.
                    override fun onNext(timeSheetList: List<TimeSheetModel>) {
                        var timeSheetFilteredList = ArrayList<TimeSheetModel>()

                        // Walk the list backwards, keeping only sheets that have entries
                        for (i in timeSheetList.size - 1 downTo 0) {
                            if (timeSheetList.get(i).entryList.isNotEmpty()) {
                                timeSheetFilteredList.add(timeSheetList.get(i))
                            }
                        }

                        // The list is shown before the loading dialog is dismissed, and an empty
                        // list is still passed on when no sheet has entries.
                        mvpView?.showTimeSheetData(timeSheetFilteredList)
                        mvpView?.dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()

                        // The waiting_for_network resource is used only when
                        // AppHelper.isDataNotAvailable accepts the error text; a null error
                        // message always goes to getErrorMessageFromObject.
                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)
                        ?: throw NullPointerException() else e.getErrorMessageFromObject()
                        mvpView?.showToast(message)
                    }

                    override fun onComplete() {}
                })
    }

    /********************** Requesting for Time sheet Entry Delete **************/

    override fun requestForTimeSheetEntryDelete(timeSheetId: Int) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView!!.showLoadingDialog()
        apiService.requestToDeleteTimeSheetEntry(timeSheetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TimeSheetEntryDeleteResponse> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}
                    // The dialog is dismissed before either branch runs. On success the presenter
                    // does not touch the shown list and leaves reloading to the view's
                    // requestForMonthlyData; on failure the server's message is shown as a toast.
                    override fun onNext(t: TimeSheetEntryDeleteResponse) {
                        mvpView?.dismissLoadingDialog()
                        if (t.isSuccess) {
                            mvpView?.requestForMonthlyData()
                        } else {
                            mvpView?.showToast(t.message)
                        }
                    }

                    // Same message choice as the sheet request, but this path does not log the
                    // error first.
                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()

                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)
                        ?: throw NullPointerException() else e.getErrorMessageFromObject()
                        mvpView?.showToast(message)
                    }
                })
    }

    override fun requestForTimeSheetLog(timeSheetId:Int) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()

        apiService.requestForLogList(timeSheetId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<TimeSheetLogModel>> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onComplete() {}

                    // The loading dialog is closed before the log dialog opens, and the list is
                    // passed on unchanged, even when empty.
                    override fun onNext(t: List<TimeSheetLogModel>) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showLogListDialog(t)
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        val message = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)
                        ?: throw NullPointerException() else e.getErrorMessageFromObject()
                        mvpView?.showToast(message)

                    }
                })
    }
}
