/*
 * Shows a month-by-month list of assignments grouped by withdraw day, with arrows to step between
 * months and pull-to-refresh. The displayed month lives in currentDate; every month change, pull,
 * flagged resume or EventBus push calls fetchDataForMonth, which sends that month's first and last
 * moment to the presenter. The presenter answers through initAssignmentList, which groups the
 * results by day into assignmentDayList and hands them to the adapter. Clicks come back as day and
 * item positions into that same list and open a details activity chosen by trip type.
 */
package no.evverio.teq.features.assignment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.orhanobut.logger.Logger
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlin.properties.Delegates
import kotlinx.android.synthetic.main.fragment_assignment_list.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getNextMonthDate
import no.evverio.teq.utils.getPreviousMonthDate
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isSameDate
import no.evverio.teq.utils.isRequireRefresh
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick

class AssignmentListByMonthFragment : BaseFragment(), AssignmentListMvpView,
        MonthlyAssignmentListAdapter.MonthlyAssignmentListListener {

    @Inject
    lateinit var presenter: AssignmentListPresenter<AssignmentListMvpView>

    /**
     * First moment of the displayed month; set in onCreateView, so reading it earlier throws
     * IllegalStateException.
     */
    private var currentDate: Date by Delegates.notNull()
    /**
     * Rows currently shown; OnMonthlyAssignmentClick indexes it by adapter positions, so it must
     * stay in step with what the adapter was last given.
     */
    var assignmentDayList: List<AssignmentListByDateModel> = ArrayList()
    /**
     * Assigned in onViewCreated; earlier access throws IllegalStateException.
     */
    var adapter: MonthlyAssignmentListAdapter by Delegates.notNull()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection must come first, since the presenter is used once the view exists.
        fragmentComponent.inject(this)

        // Starts on the current month, day 1 at 00:00:00; milliseconds are not cleared.
        val cal = Calendar.getInstance()
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        currentDate = cal.time

        return inflater.inflate(R.layout.fragment_assignment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        layout_filter_by_month.visibility = View.VISIBLE
        iv_next_month.setColorFilter(Color.parseColor("#FFFFFF"))
        iv_previous_month.setColorFilter(Color.parseColor("#FFFFFF"))

        // activity!! throws if the fragment is not attached to an activity.
        adapter = MonthlyAssignmentListAdapter(activity!!, assignmentDayList, this)
        rv_assignment_list.layoutManager = LinearLayoutManager(activity)
        rv_assignment_list.adapter = adapter

        tv_month.text= getStringFromDate(currentDate, "MMMM yyyy")

        // The view is attached before the first fetch so the presenter has somewhere to deliver
        // results.
        presenter.attachView(this)
        fetchDataForMonth()

        iv_next_month.onClick {
            currentDate = getNextMonthDate(currentDate)
            tv_month.text = getTranslatedMonthWithYear(currentDate)
            // Clears the old month's rows so they do not stay visible while the new month loads.
            adapter.refreshAssignmentList(emptyList())
            fetchDataForMonth()
        }

        iv_previous_month.onClick {
            currentDate = getPreviousMonthDate(currentDate)
            tv_month.text = getTranslatedMonthWithYear(currentDate)
            adapter.refreshAssignmentList(emptyList())
            fetchDataForMonth()
        }

        // Reloads the same month; the spinner is stopped by dismissRefreshLayout.
        layout_refresh_assignment_list.setOnRefreshListener { fetchDataForMonth() }
        layout_refresh_assignment_list.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light)
    }

    override fun onResume() {
        super.onResume()

        try {
            // EventBus throws if this subscriber is already registered, e.g. when onResume runs
            // again without onStop in between; the exception is caught and printed.
            EventBus.getDefault().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // isRequireRefresh is a shared flag; it is cleared before fetching, so each time it is set
        // causes one reload.
        if (isRequireRefresh) {
            isRequireRefresh = false
            fetchDataForMonth()
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    private fun fetchDataForMonth() {
        val cal = Calendar.getInstance()
        cal.time = currentDate
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        // The start bound comes from currentDate itself, not from cal.
        val fromDate = convertLocalDateToUtcString(currentDate).toString()

        // End of month: from 1 March, adding a month gives 1 April, minus a day gives 31 March,
        // then 23:59:59; from 1 February in a non-leap year it gives 28 February 23:59:59.
        cal.add(Calendar.MONTH, 1)
        cal.add(Calendar.DAY_OF_MONTH, -1)
        cal.set(Calendar.HOUR_OF_DAY, 23)
        cal.set(Calendar.MINUTE, 59)
        cal.set(Calendar.SECOND, 59)
        val endDate = convertLocalDateToUtcString(cal.time).toString()

        presenter.getAssignmentList(
                "all",
                fromDate,
                endDate
        )
    }

    /**
     * Results from the presenter replace the grouped list, then the adapter is given the new list.
     */
    override fun initAssignmentList(assignmentList: List<AssignmentModel>) {
        assignmentDayList = parseAssignmentListByDay(assignmentList)
        adapter.refreshAssignmentList(assignmentDayList)
    }

    override fun OnMonthlyAssignmentClick(dayPosition: Int, assignmentPosition: Int) {
        // Fixed trips open FixedAssignmentDetailsActivity; every other trip type opens
        // AssignmentDetailsNormalActivity. Both get the same id and name extras.
        if (assignmentDayList[dayPosition].assignmentList[assignmentPosition].tripType == AppHelper.TRIP_TYPE_FIXED) {
            val intent = Intent(activity, FixedAssignmentDetailsActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, assignmentDayList[dayPosition].assignmentList[assignmentPosition].id)
            intent.putExtra(AppHelper.TRIP_NAME, assignmentDayList[dayPosition].assignmentList[assignmentPosition].name)
            startActivity(intent)
        } else {
            val intent = Intent(activity, AssignmentDetailsNormalActivity::class.java)
            intent.putExtra(AppHelper.TRIP_ID, assignmentDayList[dayPosition].assignmentList[assignmentPosition].id)
            intent.putExtra(AppHelper.TRIP_NAME, assignmentDayList[dayPosition].assignmentList[assignmentPosition].name)
            startActivity(intent)
        }
    }

    // Groups consecutive assignments that share the same withdraw date
    private fun parseAssignmentListByDay(allAssignment: List<AssignmentModel>): List<AssignmentListByDateModel> {
        // Only adjacent items are merged, so the input should be sorted by withdraw date; the same
        // day split by another day gives two groups. Input [3 May, 3 May, 4 May, 3 May] gives
        // three groups of 2, 1 and 1 items.
        val assignmentListByDay = ArrayList<AssignmentListByDateModel>()
        if (allAssignment.isEmpty()) return assignmentListByDay

        // Every item must have a non-null dateTimeWithdraw, or !! throws.
        var previousDate = allAssignment[0].dateTimeWithdraw!!
        var assignmentListByDateModel = AssignmentListByDateModel()
        assignmentListByDateModel.date = previousDate

        var assignmentListByDateChunk = ArrayList<AssignmentModel>()
        // Index 0 is compared with itself, so the first item always joins the first chunk.
        for (i in allAssignment.indices) {
            val currentDate = allAssignment[i].dateTimeWithdraw!!
            if (isSameDate(previousDate, currentDate)) {
                assignmentListByDateChunk.add(allAssignment[i])
            } else {
                // A new date closes the current group and starts a new one holding this item.
                assignmentListByDateModel.assignmentList = assignmentListByDateChunk
                assignmentListByDay.add(assignmentListByDateModel)

                previousDate = allAssignment[i].dateTimeWithdraw!!
                assignmentListByDateModel = AssignmentListByDateModel()
                assignmentListByDateModel.date = previousDate

                assignmentListByDateChunk = ArrayList()
                assignmentListByDateChunk.add(allAssignment[i])
            }
        }

        // The last group is never closed inside the loop, so it is added here.
        assignmentListByDateModel.assignmentList = assignmentListByDateChunk
        assignmentListByDay.add(assignmentListByDateModel)

        return assignmentListByDay
    }

    override fun dismissRefreshLayout() {
        // Any exception here is logged, not thrown.
        try {
            if (layout_refresh_assignment_list.isRefreshing) {
                layout_refresh_assignment_list.isRefreshing = false
            }
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }
    }

    /**
     * Delivered on the main thread; the payload is ignored and the displayed month is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewAssignmentAssigned(value: Int?) {
        getStringFromDate(Date(), "yyyy-MM-dd HH:mm:ss")
        fetchDataForMonth()
    }
}
