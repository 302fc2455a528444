/*
 * Hosts a TabLayout with Day, Week and Month tabs above a container, and swaps the child fragment
 * in that container when a tab is selected. onViewCreated builds the tabs, stores itself in the
 * companion instance and loads the daily view, then attaches the selection listener. Positions 0
 * and 1 load a WeeklyOrDailyViewFragment with the DAILY or WEEKLY type in its arguments; any other
 * position loads MonthlyCalendarHomeFragment. tabEnableDisable installs touch listeners on the tab
 * views that either consume touches or let them through.
 */
package no.evverio.teq.features.calendar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import no.evverio.teq.R
import no.evverio.teq.features.calendar.monthlyCalendar.MonthlyCalendarHomeFragment
import no.evverio.teq.features.calendar.weekly_or_dailyview.WeeklyOrDailyViewFragment
import no.evverio.teq.utils.AppHelper

class CalendarFragment : Fragment() {

    companion object {
        /**
         * Starts as a fresh fragment with no view and is overwritten in onViewCreated, so it
         * refers to the most recently created view.
         */
        var instance = CalendarFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_calendar, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.view!!.findViewById<TabLayout>(R.id.tab_calendar).addTab(this.view!!.findViewById<TabLayout>(R.id.tab_calendar).newTab().setText(this@CalendarFragment.activity!!.resources.getString((R.string.day))))
        this.view!!.findViewById<TabLayout>(R.id.tab_calendar).addTab(this.view!!.findViewById<TabLayout>(R.id.tab_calendar).newTab().setText(this@CalendarFragment.activity!!.resources.getString(R.string.week)))
        this.view!!.findViewById<TabLayout>(R.id.tab_calendar).addTab(this.view!!.findViewById<TabLayout>(R.id.tab_calendar).newTab().setText(this@CalendarFragment.activity!!.resources.getString(R.string.month)))

        CalendarFragment.instance = this
        tabEnableDisable(false)
        // The first tab added is selected automatically before the listener exists, so the daily
        // view is loaded here directly.
        setWeeklyOrDailyFragment(WeeklyOrDailyViewFragment(), AppHelper.DAILY)
        this.view!!.findViewById<TabLayout>(R.id.tab_calendar).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting the current tab leaves the shown fragment in place.
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                if (tab.position == 0) {
                    setWeeklyOrDailyFragment(WeeklyOrDailyViewFragment(), AppHelper.DAILY)
                } else if (tab.position == 1) {
                    setWeeklyOrDailyFragment(WeeklyOrDailyViewFragment(), AppHelper.WEEKLY)
                } else {
                    tabEnableDisable(true)
                    setFragment(MonthlyCalendarHomeFragment())
                }
            }
        })


    }

    fun setWeeklyOrDailyFragment(fragment: Fragment, type: String) {
        val bundle = Bundle()
        bundle.putString(AppHelper.TYPE, type)
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().replace(R.id.calenderFragment, fragment).commit()
    }

    fun setFragment(fragment: Fragment) {
        val bundle = Bundle()
        fragment.arguments = bundle
        childFragmentManager.beginTransaction().replace(R.id.calenderFragment, fragment).commit()

    }

    /**
     * Each tab view gets a touch listener that returns flag. When flag is true, every touch is
     * consumed and taps no longer reach the tabs; when it is false, touches pass through. For
     * example, choosing Month calls this with true. Child 0 of the TabLayout is taken to be the
     * LinearLayout that holds the tab views.
     */
    fun tabEnableDisable(flag: Boolean) {
        val tabLayout = view!!.findViewById<TabLayout>(R.id.tab_calendar).getChildAt(0) as LinearLayout
        val tabsCount = tabLayout.childCount
        for (i in 0 until tabsCount) {
            tabLayout.getChildAt(i).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    return flag
                }
            })
        }
    }

}
