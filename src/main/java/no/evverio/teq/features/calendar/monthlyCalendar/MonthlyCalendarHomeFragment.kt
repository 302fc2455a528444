/*
 * Shows a horizontally paged month calendar, one page per month. After its view is created, a 200
 * ms timer leads to a background build of 100 month dates around the current month and an adapter
 * over them. The adapter is then attached on the UI thread, and the middle page is selected. The
 * companion holds the fragment that most recently got a view, so the presenter can reach its
 * pager. onDestroyView disposes the pending timer and replaces that reference.
 */
package no.evverio.teq.features.calendar.monthlyCalendar

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.orhanobut.logger.Logger

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_month_home_calendar.view.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MonthlyCalendarHomeFragment: BaseFragment() {


  /**
   * instances is set in onViewCreated and reset in onDestroyView to a new instance that was never
   * attached, so a reader of it may get a fragment with no view.
   */
  companion object {
    var instances: MonthlyCalendarHomeFragment = MonthlyCalendarHomeFragment()
  }

  internal var adapter: CalendarViewPagerAdapter? = null

  private var timerDisposable: Disposable? = null

  /**
   * Half of this (50) is the number of months placed before the current month, and it is also the
   * index of the page that opens first.
   */
  val MAX_CALENDAR_MONTH = 100



  override fun onCreateView(
          inflater: LayoutInflater, container: ViewGroup?,
          savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_month_home_calendar, container, false)
  }


  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    instances = this
    // Builds the pager after a 200 ms delay; timer errors are ignored and the subscription is
    // disposed when the view is destroyed.
    Single.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: SingleObserver<Long> {
      override fun onSuccess(t: Long) {
        initCalendarView()
      }

      override fun onError(e: Throwable) {

      }

      override fun onSubscribe(d: Disposable) {
        timerDisposable = d
      }
    })
  }

  override fun onDestroyView() {
    timerDisposable?.dispose()
    timerDisposable = null
    // The reference is reset only while it still points at this fragment, so a newer fragment that
    // has already published itself is left in place.
    if (instances === this) {
      instances = MonthlyCalendarHomeFragment()
    }
    super.onDestroyView()
  }

  private fun initCalendarView()
  {
    doAsync {
      var listMonths = ArrayList<Date>()
      val calendar = Calendar.getInstance()
      calendar.time = Date()
      // With 100 months the list starts 50 months back: index 0 is now minus 50 months, index 50
      // is the current month and index 99 is now plus 49.
      calendar.add(Calendar.MONTH, -(MAX_CALENDAR_MONTH/2))
      for (i in 0 until MAX_CALENDAR_MONTH) {
        // Calendar.getTime returns a new Date each call, so later add calls do not change dates
        // already stored in the list.
        listMonths.add(calendar.time)
        calendar.add(Calendar.MONTH , 1)
      }
      // The adapter is built on the background thread with the child fragment manager, so the
      // pages belong to this fragment.
      adapter = CalendarViewPagerAdapter(childFragmentManager, listMonths)
      uiThread {
        // Skips the pager setup if the view is gone when the background work finishes.
        val currentView = view ?: return@uiThread
        currentView.monthlyHomeCalender.adapter = adapter;
        // Index 50 is the entry built from the current date, so the pager opens on this month.
        currentView.monthlyHomeCalender.currentItem = MAX_CALENDAR_MONTH / 2
      }
    }
  }

   /**
    * The adapter creates one MonthlyCalendarFragment per month; each page receives its month's
    * epoch milliseconds under the "time" key.
    */
   class CalendarViewPagerAdapter(
          fragmentManager: FragmentManager, monthList: ArrayList<Date>)
    : FragmentPagerAdapter(fragmentManager)
  {
    private var monthList: ArrayList<Date>

    init {
      this.monthList = monthList
    }

    override fun getItem(position: Int): Fragment {
      val myFragment: Fragment = MonthlyCalendarFragment()
      val extra = Bundle()
      // position stays within 0 until monthList.size because getCount reports that size.
      val date = monthList[position]
      extra.putLong("time", date.time)
      myFragment.arguments = extra
      return myFragment
    }

    override fun getCount(): Int {
      return monthList.size
    }

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {

      try {
        // Any exception thrown while restoring saved page state is logged and not rethrown.
        super.restoreState(state, loader)
      } catch (e: Exception) {
        Logger.e("Error:  ${e.message}")
      }

    }
  }




}
