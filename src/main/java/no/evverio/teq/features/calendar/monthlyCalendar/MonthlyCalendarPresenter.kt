/*
 * Fetches an employee's calendar events for a time range from ApiService and passes them to the
 * attached view. The call runs on an io thread, and results are observed on the main thread. A
 * loading dialog is shown before the request and dismissed on success or error. The observer is
 * stored so that onPause can dispose it. After an error, paging is re-enabled on the pager of the
 * published MonthlyCalendarHomeFragment.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import com.orhanobut.logger.Logger

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_month_home_calendar.view.*

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

class MonthlyCalendarPresenter<V : MonthlyCalendarMvpView> @Inject constructor(private var apiService: ApiService)
  : BasePresenter<V>(), MonthlyCalendarMvpPresenter<V>
{
  /**
   * Each request replaces this field, so onPause disposes only the most recent request.
   */
  var observer: DisposableObserver<List<MonthlyCalendarEventModel>>? = null

  override fun requestForMonthlyCalendarData(start_time: String, end_time: String, employee_id: Int) {
    // mvpView must be attached here. With no network the method returns before showing a dialog or
    // sending a request.
    if (!mvpView!!.isNetworkAvailable()) return
    mvpView?.showLoadingDialog()
    observer = object : DisposableObserver<List<MonthlyCalendarEventModel>>() {

      override fun onNext(eventList: List<MonthlyCalendarEventModel>) {
        mvpView?.dismissLoadingDialog()
        mvpView?.updateEventDateInCalendar(eventList)
      }

      override fun onError(e: Throwable) {
        Logger.e(e.message)
        mvpView?.run {
          dismissLoadingDialog()
          // isDataNotAvailable messages show the waiting-for-network text, others the server
          // error.
          val error = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else e.getErrorMessageFromObject()
          showToast(error)
        }
        // This error path sets paging back to enabled on the home fragment's pager.
        viewPagerEnableDisable(true)
      }

      override fun onComplete() {

      }
    }
    apiService.getCalenderEventList(
            start_time,
            end_time,
            employee_id)
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe(observer!!)
  }


  private fun viewPagerEnableDisable(flag: Boolean) {
    if (MonthlyCalendarHomeFragment.instances != null) {
      // The published fragment must have a view at this point for the pager lookup to succeed.
      var view = MonthlyCalendarHomeFragment.instances.view!!.monthlyHomeCalender
      view.setPagingEnabled(flag)
    }
  }


  override fun onPause() {
    // Disposing stops any pending response from reaching the view after pause.
    observer?.run {
      if (!isDisposed){
        dispose()
      }
    }
  }
}
