/*
 * Shows a driver's feedback for a chosen date range as a list with a summary row on top, loading
 * further pages as the user scrolls. Two calendars bound the range; they are formatted into
 * strings and sent, together with the employee id, page size and start offset, to the injected
 * presenter. The presenter answers through the view callbacks: loadFirstCall rebuilds the list as
 * the summary row plus the first page, and loadFeedbackList appends later pages. The presenter
 * must be injected and attached before its first call in onCreate. The adapter's totalItem and
 * setLoaded decide when it asks for the next page.
 */
package no.evverio.teq.features.feedback

import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.orhanobut.logger.Logger
import kotlinx.android.synthetic.main.activity_fedback_list.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.base.OnLoadMoreListener
import no.evverio.teq.customViews.CustomerEmailFeedbackDialog
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.models.response.DriverFeedbackResponse
import no.evverio.teq.models.response.EmailFeedbackModel
import no.evverio.teq.models.response.FeedbackResponse
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getStringFromDateForFeedback
import no.evverio.teq.utils.getUserSession
import org.jetbrains.anko.sdk25.coroutines.onClick
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import javax.inject.Inject
import kotlin.properties.Delegates

class FeedbackListActivity : BaseActivity(), FeedbackListMvpView,
        FeedbackListAdapter.FeedbackListListener {

    @Inject
    lateinit var presenter: FeedbackListPresenter<FeedbackListMvpView>
    /**
     * Offset sent with every list request; refresh and search reset it to 0, and load-more sets it
     * from the value the adapter reports.
     */
    var start: Int = 0

    /**
     * Both calendars are changed in place by the date picker listeners and hold the bounds the
     * user has picked but not necessarily searched yet.
     */
    var startingCalendar: Calendar = Calendar.getInstance()
    var endingCalendar: Calendar = Calendar.getInstance()
    /**
     * Range strings reused by refresh and load-more, so those keep requesting the last searched
     * range until filterList reformats them.
     */
    var startingDateString: String = ""
    var endingDateString: String = ""

    /**
     * List handed to the adapter; loadFirstCall clears and refills it with the summary row first.
     */
    var feedbackList: MutableList<FeedbackModel> = ArrayList()

    /**
     * notNull throws if read before onCreate assigns it.
     */
    var adapter: FeedbackListAdapter by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppHelper.isHomeScreen = false
        setContentView(R.layout.activity_fedback_list)

        setSupportActionBar(toolbar)
        title = ""
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_left)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Injection has to come before attachView and the first request, because presenter is
        // lateinit.
        activityComponent.inject(this)
        presenter.attachView(this)

        // Setting up calendars: first of the month 00:00:00 until today 23:59:59
        startingCalendar.set(Calendar.DATE, 1)
        // HOUR is the 12-hour field, so AM_PM decides the half of the day: HOUR 0 with AM_PM 0
        // gives 00:00:00, and HOUR 11 with AM_PM 1 gives 23:59:59.
        startingCalendar.set(Calendar.HOUR, 0)
        startingCalendar.set(Calendar.MINUTE, 0)
        startingCalendar.set(Calendar.SECOND, 0)
        startingCalendar.set(Calendar.AM_PM, 0)
        endingCalendar.set(Calendar.HOUR, 11)
        endingCalendar.set(Calendar.MINUTE, 59)
        endingCalendar.set(Calendar.SECOND, 59)
        endingCalendar.set(Calendar.AM_PM, 1)

        updateText(startingDatePickerButton, startingCalendar)
        updateText(endingDatePickerButton, endingCalendar)
        startingDateString = getStringFromDateForFeedback(startingCalendar.time, "yyyy-MM-dd HH:mm:ss")
        endingDateString = getStringFromDateForFeedback(endingCalendar.time, "yyyy-MM-dd HH:mm:ss")
        Log.d("TIME BEFORE: -", "${startingCalendar.time}")
        Log.d("TIME AFTER:- ", startingDateString)

        // The first request starts at offset 0 and is the one whose answer carries the driver
        // summary.
        presenter.firstCall(getUserSession().employeeId, startingDateString, endingDateString, AppHelper.FEEDBACK_LENGTH, start)

        rv_feedback_list.layoutManager = LinearLayoutManager(context)
        feedbackList = ArrayList()
        adapter = FeedbackListAdapter(context!!, feedbackList, this, rv_feedback_list)

        rv_feedback_list.adapter = adapter
        // Pull-to-refresh starts over at offset 0 and runs firstCall again, so the summary row is
        // rebuilt as well as the first page.
        layout_refresh_feedback_list.setOnRefreshListener {
            start = 0
            presenter.firstCall(getUserSession().employeeId, startingDateString, endingDateString, AppHelper.FEEDBACK_LENGTH, start)
        }

        adapter.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(currentPage: Int?) {
                // The adapter's value is used as the new offset as is; a null value throws here.
                start = currentPage!!
                presenter.getFeedbackList(getUserSession().employeeId, startingDateString, endingDateString, AppHelper.FEEDBACK_LENGTH, start)
            }
        })
        // Marks the adapter as not loading, so that scrolling may trigger the first load-more.
        adapter.setLoaded()

        startingDatePickerButton.onClick { pickStartingDate() }
        endingDatePickerButton.onClick { pickEndingDate() }
        searchButton.onClick { filterList() }
    }

    override fun onTripDetailsClick(tripName: String, tripId: Int) {
        val intent = Intent(this, AssignmentDetailsNormalActivity::class.java)
        intent.putExtra(AppHelper.TRIP_ID, tripId)
        intent.putExtra(AppHelper.TRIP_NAME, tripName)
        startActivity(intent)
    }

    private fun filterList() {
        // Clears the rows shown before reloading the new date range from its first row.
        adapter.clearList()
        start = 0
        // The range strings are only rebuilt here, so picking a date changes nothing that is
        // requested until the search button is pressed.
        startingDateString = getStringFromDateForFeedback(startingCalendar.time, "yyyy-MM-dd HH:mm:ss")
        endingDateString = getStringFromDateForFeedback(endingCalendar.time, "yyyy-MM-dd HH:mm:ss")
        presenter.getFeedbackList(getUserSession().employeeId, startingDateString, endingDateString, AppHelper.FEEDBACK_LENGTH, start)
    }

    private fun pickEndingDate() {

        // The dialog opens on the current ending date; the time is pinned to 23:59:59 beforehand
        // because the listener changes only year, month and day.
        val dialog = DatePickerDialog(this, getDatePickerListener(endingCalendar, endingDatePickerButton),
                endingCalendar[Calendar.YEAR], endingCalendar[Calendar.MONTH], endingCalendar[Calendar.DAY_OF_MONTH])

        endingCalendar.set(Calendar.HOUR, 11)
        endingCalendar.set(Calendar.MINUTE, 59)
        endingCalendar.set(Calendar.SECOND, 59)
        endingCalendar.set(Calendar.AM_PM, 1)

        // The ending date can be no earlier than the start and no later than now.
        dialog.datePicker.minDate = startingCalendar.timeInMillis
        dialog.datePicker.maxDate = Calendar.getInstance().timeInMillis

        dialog.show()
    }


    private fun pickStartingDate() {

        // Same as for the ending date, but the time is pinned to 00:00:00 and the dialog may not
        // go past the ending date.
        val dialog = DatePickerDialog(this, getDatePickerListener(startingCalendar, startingDatePickerButton),
                startingCalendar[Calendar.YEAR], startingCalendar[Calendar.MONTH], startingCalendar[Calendar.DAY_OF_MONTH])
        startingCalendar.set(Calendar.HOUR, 0)
        startingCalendar.set(Calendar.MINUTE, 0)
        startingCalendar.set(Calendar.SECOND, 0)
        startingCalendar.set(Calendar.AM_PM, 0)

        dialog.datePicker.maxDate = endingCalendar.timeInMillis

        dialog.show()
    }


    /**
     * Writes only the date fields into the given calendar, keeps its time of day, and then
     * relabels the button.
     */
    private fun getDatePickerListener(calendar: Calendar, datePickerButton: TextView): DatePickerDialog.OnDateSetListener {
        return DatePickerDialog.OnDateSetListener { _, year, month, day ->
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, day)
            updateText(datePickerButton, calendar)
        }

    }

    private fun updateText(datePickerButton: TextView, calendar: Calendar) {
        // Button labels use dd.MM.yyyy, while requests use the yyyy-MM-dd HH:mm:ss strings built
        // in onCreate and filterList.
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.US)
        datePickerButton.text = sdf.format(calendar.time)
    }


    override fun onFeedbackClick(feedbackModel: FeedbackModel) {
        presenter.showFeedback(feedbackModel)
    }

    /**
     * Appends one page to the rows already held. recordsTotal plus the summary row tells the
     * adapter when there is nothing more to load.
     */
    override fun loadFeedbackList(feedbackResponse: FeedbackResponse) {
        adapter.addToFeedbackList(feedbackResponse.feedbackList)
        adapter.totalItem = feedbackResponse.recordsTotal + 1
        adapter.setLoaded()
        adapter.notifyDataSetChanged()
    }

    override fun loadFirstCall(driverFeedbackResponse: DriverFeedbackResponse) {

        // The summary row is a FeedbackModel filled only with the driver's averages and ranking,
        // and it goes in at index 0 ahead of the feedback items.
        val model = FeedbackModel()
        feedbackList.clear()
        model.rating = driverFeedbackResponse.driverSummary.avg_driver_rating
        model.rating_among_drivers = driverFeedbackResponse.driverSummary.avg_all_driver_rating
        model.ranking = driverFeedbackResponse.driverSummary.driver_ranking
        model.rnaking_upper_bound = driverFeedbackResponse.driverSummary.driver_ranking_upper_bound
        feedbackList.add(0, model)

        feedbackList.addAll(driverFeedbackResponse.feedbackResponse.feedbackList)

        this.adapter.loadFeedbackList(feedbackList)

        // recordsTotal counts only feedback items, so the summary row added above is counted on top.
        this.adapter.totalItem = driverFeedbackResponse.feedbackResponse.recordsTotal + 1
        rv_feedback_list.adapter = adapter
        // Marks loading as done so that load-more can fire again once the user scrolls to the end.
        this.adapter.setLoaded()
        rv_feedback_list.adapter?.notifyDataSetChanged()


    }

    /**
     * Any error while hiding the refresh spinner is logged rather than allowed to crash the
     * screen.
     */
    override fun dismissRefreshLayout() {
        try {
            if (layout_refresh_feedback_list.isRefreshing)
                layout_refresh_feedback_list.isRefreshing = false
        } catch (e: Throwable) {
            Logger.e("Error:  " + e.message)
        }
    }

    override fun showComment(comment: String) {
        with(AlertDialog.Builder(this)) {
            setTitle(getString(R.string.poc_comment))
                    .setMessage(comment)
                    .setPositiveButton("Ok") { dialog, which ->
                        {
                            dialog.dismiss()
                        }
                    }
            val dialog: AlertDialog = create()
            dialog.show()
        }
    }

    override fun showReview(data: EmailFeedbackModel, feedbackModel: FeedbackModel) {
        val fm = supportFragmentManager
        val transaction = fm!!.beginTransaction()
        val feedbackDialog = CustomerEmailFeedbackDialog()
        val bundle = Bundle()
        // The tapped row's score, date, trip id and customer name travel as dialog arguments, with
        // the fetched review serialized under feedback.
        bundle.putDouble("average_score", feedbackModel.total_score)
        bundle.putString("trip_date", feedbackModel.trip_date)
        bundle.putString("trip_id", feedbackModel.gen_tid)
        bundle.putString("customer_name", feedbackModel.customer_name)
        bundle.putSerializable("feedback", data)
        feedbackDialog.arguments = bundle
        feedbackDialog.show(transaction, "")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Returns true for every item, including ones handed on to super; home closes the screen with
     * finish.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
        return true
    }
}
