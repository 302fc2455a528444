/*
 * Shows the assignments for one calendar day that arrives as a Date extra in the launching intent.
 * onCreate turns that date into UTC start-of-day and end-of-day strings and asks the presenter for
 * "all" assignments in that range, both on launch and on pull-to-refresh. The presenter answers
 * through initAssignmentList, which swaps in a new adapter, and through dismissRefreshLayout,
 * which stops the spinner. Tapping a row opens the fixed or the normal details screen, depending
 * on its trip type. Injection has to happen before attachView and before any presenter call.
 */
package no.evverio.teq.features.calendar.assignList

import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.orhanobut.logger.Logger

import java.util.Date

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.calender_assignment_list.*

import org.jetbrains.anko.sdk25.coroutines.onClick

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.features.assignment.AssignmentListAdapter
import no.evverio.teq.features.assignment.AssignmentListMvpView
import no.evverio.teq.features.assignment.AssignmentListPresenter
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.models.AssignmentModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.getStringFromDate

/**
 * Activity class for the assignment List on calender day selection
 */
class CalenderAssignListActivity: BaseActivity(),
                                            AssignmentListMvpView,
                                            AssignmentListAdapter.AssignmentListListener {


    /**
     * Assigned by activityComponent.inject in onCreate, so it cannot be used before that call.
     */
    @Inject lateinit var presenter: AssignmentListPresenter<AssignmentListMvpView>
    /**
     * OnAssignmentClick indexes into this list, so it is always replaced together with the adapter
     * to keep positions matching the rows on screen.
     */
    var assignmentList: List<AssignmentModel> = emptyList<AssignmentModel>()
    var date: Date = Date()
    /**
     * The notNull delegate throws if this is read before onCreate assigns it.
     */
    var adapter: AssignmentListAdapter by Delegates.notNull()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.calender_assignment_list)
        activityComponent.inject(this)
        presenter.attachView(this)

        // The unchecked cast throws if the extra is missing or is not a Date, so callers must
        // always supply it.
        date = this.intent.getSerializableExtra(AppHelper.assignment_date_key) as Date
        // The range is computed once here, and every refresh reuses the same start and end
        // strings.
        val startDate = convertLocalDateToUtcString(getStartOfADay(date))
        val endDate = convertLocalDateToUtcString(getEndOfADay(date))
        topbar_title.text = getStringFromDate(date, "dd-MM-yyyy")

        rv_assignment_list.layoutManager = LinearLayoutManager(this)
        assignmentList = emptyList()
        // An empty adapter is attached so the list has an adapter before the asynchronous result
        // arrives.
        adapter = AssignmentListAdapter(this, assignmentList, this)
        rv_assignment_list.adapter = adapter

        /**
         * Pull to refresh
         * on refresh is implemented to update the assignment list
         */
       layout_refresh_assignment_list.setOnRefreshListener {
           // This repeats the initial query, and the spinner keeps running until the presenter
           // calls dismissRefreshLayout.
           presenter.getAssignmentList("all", startDate, endDate)
       }

       layout_refresh_assignment_list.setColorSchemeResources(android.R.color.holo_blue_bright,
               android.R.color.holo_green_light,
               android.R.color.holo_orange_light,
               android.R.color.holo_red_light)

        /**
         * api call to update the assignment list
         */
        presenter.getAssignmentList("all", startDate, endDate)

        /**
         * Back navigate on back button click
         */
        iv_back_navigation.onClick {
            finish()
        }

    }


    /**
     * on click of the Assignment List navigate to details screen
     */
    override fun OnAssignmentClick(position: Int) {
        // Only the fixed trip type opens the fixed screen; every other value falls through to the
        // normal details screen.
        if(assignmentList[position].tripType == AppHelper.TRIP_TYPE_FIXED){
            val detailsIntent = Intent(this, FixedAssignmentDetailsActivity::class.java)
            detailsIntent.putExtra(AppHelper.TRIP_ID, assignmentList[position].id)
            detailsIntent.putExtra(AppHelper.TRIP_NAME, assignmentList[position].name)
            startActivity(detailsIntent)
        }else{
            val detailsIntent = Intent(this, AssignmentDetailsNormalActivity::class.java)
            detailsIntent.putExtra(AppHelper.TRIP_ID, assignmentList[position].id)
            detailsIntent.putExtra(AppHelper.TRIP_NAME, assignmentList[position].name)
            startActivity(detailsIntent)
        }
    }

    /**
     * returns the assignment list to the adapter
     */
    override fun initAssignmentList(result: List<AssignmentModel>) {
        // Nothing returns after finish(), so the empty list and a new adapter are still assigned
        // while the activity closes.
        if(result.isEmpty()) finish()
        assignmentList = result
        // A fresh adapter is built for each result instead of updating the existing one.
        adapter = AssignmentListAdapter(this, assignmentList, this)
        rv_assignment_list.adapter = adapter
    }


    /**
     * Dismiss of the loading progress on the pull to refresh action
     */
    override fun dismissRefreshLayout() {
        // Any exception raised while checking or stopping the spinner is logged and swallowed, so
        // this callback never throws.
        try {
            if (layout_refresh_assignment_list.isRefreshing) {
                layout_refresh_assignment_list.isRefreshing = false
            }
        } catch (e: Exception) {
            Logger.e("Error:  " + e.message)
        }
    }

    /**
     * fetching the starting time of a day for the api call
     */
    fun getStartOfADay(day: Date): Date{
        // The resulting Date is converted to a UTC string in onCreate before it is sent to the
        // API.
        return AppHelper.atStartOfDay(day)
    }

    /**
     * fetching the ending time of a day for the api call
     */
    fun getEndOfADay(day: Date): Date{
        return AppHelper.atEndOfDay(day)
    }

}
