/*
 * Fetches calendar events for a time range and an employee, then hands them to the attached view.
 * The request method checks connectivity, shows a loading dialog, then subscribes one observer to
 * the API call on an IO thread, with results delivered on the main thread. The observer field is
 * shared with onPause, which disposes it if it is still active so that no result reaches a paused
 * view.
 */
package no.evverio.teq.features.calendar.weekly_or_dailyview

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarEventModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

class WeeklyOrDailyCalendarPresenter<V : WeeklyOrDailyCalendarMvpView> @Inject constructor(private val apiService: ApiService)
    : BasePresenter<V>(), WeeklyOrDailyCalendarMvpPresenter<V> {

    private var observer: DisposableObserver<ArrayList<MonthlyCalendarEventModel>>? = null

    override fun requestForMonthlyCalendarData(start_time: String, end_time: String, employee_id: Int) {

        // Throws if no view is attached; with no network it returns quietly, so no dialog is
        // shown.
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()
        observer = object : DisposableObserver<ArrayList<MonthlyCalendarEventModel>>() {
            override fun onComplete() {
            }

            override fun onNext(eventList: ArrayList<MonthlyCalendarEventModel>) {
                mvpView?.dismissLoadingDialog()
                mvpView?.updateEventDateInCalendar(eventList)
                dispose()
            }

            override fun onError(e: Throwable) {
                Logger.e(e.message)
                mvpView?.let {
                    it.dismissLoadingDialog()
                    // Shows the waiting-for-network text when the error message counts as
                    // unavailable data, otherwise the message taken from the error.
                    it.showToast(if (e.message?.let { m -> AppHelper.isDataNotAvailable(m) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e))
                }
            }
        }
        apiService.getCalenderEventList(start_time, end_time, employee_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer!!)

    }

    override fun onPause() {
        if (observer?.isDisposed == false) observer?.dispose()
    }
}
