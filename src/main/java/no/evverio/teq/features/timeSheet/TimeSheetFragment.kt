/*
 * Shows one month of time sheets at a time. selectedDate holds midnight on the 1st of that month
 * and drives a presenter request for the month's UTC range. The presenter answers through
 * showTimeSheetData, which relabels each entry's reg, sums the category values, fills the list
 * adapter and builds the chart data. The previous/next buttons move selectedDate by a month and
 * request again, and pull-to-refresh reloads the same month. Injection and view attachment happen
 * in onCreateView, so the presenter is ready before onViewCreated issues the first request.
 */
package no.evverio.teq.features.timeSheet

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.orhanobut.logger.Logger

import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.fragment_time_sheet.*

import no.evverio.teq.R
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.customViews.DeleteConfirmDialog
import no.evverio.teq.features.timeSheet.createTimeSheet.CreateTimeSheetActivity
import no.evverio.teq.features.timeSheet.details.TimeSheetDetailsActivity
import no.evverio.teq.features.timeSheet.displayLogList.LogListDialog
import no.evverio.teq.features.timeSheet.monthlyGraph.MonthlyGraphDialog
import no.evverio.teq.models.TimeSheetEntryModel
import no.evverio.teq.models.TimeSheetLogModel
import no.evverio.teq.models.TimeSheetModel
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.parseIntFromTimeFormatedString
import no.evverio.teq.utils.convertLocalDateToUtcString
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_HOLIDAY
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_HR
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_NIGHT_SHIFT
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_ORDINARY
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OVER_TIME
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_WEEK_END

import org.jetbrains.anko.sdk25.coroutines.onClick

/**
 * Implements TimeSheetMvpView; the overrides below are the calls that interface exposes to the
 * presenter side.
 */
class TimeSheetFragment : BaseFragment(),TimeSheetMvpView{

    @Inject lateinit var presenter : TimeSheetPresenter<TimeSheetMvpView>
    /**
     * The notNull delegate throws IllegalStateException if read before onCreateView assigns it.
     */
    private var selectedDate: Date by Delegates.notNull()
    /**
     * Assigned in onViewCreated; showTimeSheetData reads it, so that method needs onViewCreated to
     * have run first.
     */
    private var adapter: TimeSheetListAdapter by Delegates.notNull()

    /**
     * Stays null until the first showTimeSheetData run, and showMonthlyGraph passes whatever it
     * holds.
     */
    var barData: BarData ?= null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // presenter is lateinit, so injection must come before attachView or any other use of it.
        fragmentComponent.inject(this)
        presenter.attachView(this as TimeSheetMvpView)
        val view = inflater.inflate(R.layout.fragment_time_sheet, container, false)
        // Moves the current time to midnight on the 1st, so the 17th at 14:25 becomes the 1st at
        // 00:00:00 of the same month.
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.DATE,1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        selectedDate = calendar.time
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After this activity returns, onResume reloads only if the shared isRequireRefresh flag
        // is set at that point.
        tv_time_sheet_create.onClick {
            startActivity(Intent(activity!!, CreateTimeSheetActivity::class.java))
        }

        iv_time_sheet_previous_month.onClick {
            showPreviousMonthTimeSheet()
        }

        iv_time_sheet_next_month.onClick {
            showNextMonthTimeSheet()
        }

        rv_time_sheet_list.layoutManager = LinearLayoutManager(activity!!)
        // Starts empty; showTimeSheetData replaces its contents through updateDataSet.
        adapter = TimeSheetListAdapter(activity!!, arrayListOf())
        adapter.timeSheetEntryListener = object: TimeSheetEntryAdapter.TimeSheetEntryListener{
            override fun onEntryDetailsClicked(entryModel: TimeSheetEntryModel) {
                // Passes the entry's id, trip id, lock flag and category as extras under these
                // string keys.
                startActivity(Intent(activity, TimeSheetDetailsActivity::class.java).apply {
                    putExtra("timeSheetId", entryModel.id)
                    putExtra("tripId", entryModel.tripId)
                    putExtra("isLocked", entryModel.isLocked)
                    putExtra("timeSheetCategory", entryModel.cat)
                })
            }

            override fun onEntryDeleteClicked(entryModel: TimeSheetEntryModel) {
                // Entries that are not deletable ignore the click without any message.
                if(entryModel.isDeletable){
                    showDeleteConfirmWarning(entryModel.id)
                }
            }

            override fun onLogDetailsClicked(entryModel: TimeSheetEntryModel) {
                // Asks the presenter for this entry's log by id; showLogListDialog is the view
                // call that displays such a list.
                presenter.requestForTimeSheetLog(entryModel.id)
            }
        }
        rv_time_sheet_list.adapter = adapter

        // Keeps selectedDate on day 1, so adding or subtracting a month never starts from a day
        // the target month lacks.
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        this.selectedDate = calendar.time

        // Reloads the current month; the spinner is stopped in showTimeSheetData when data
        // arrives.
        layout_refresh_time_sheet.setOnRefreshListener { requestForMonthlyData() }
        layout_refresh_time_sheet.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
        )

        requestForMonthlyData()

        iv_bar_chart.onClick {
            showMonthlyGraph()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared only after the request is sent, so one resume consumes it.
        if(isRequireRefresh){
            requestForMonthlyData()
            isRequireRefresh = false
        }
    }

    // Requests the selected month, from its first second to its last second
    override fun requestForMonthlyData(){
        // For February in a non-leap year, the start is the 1st at 00:00:00. Adding a month gives
        // the 1st of March, and subtracting a day gives the 28th, which is then set to 23:59:59.
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        val startDate = convertLocalDateToUtcString(calendar.time)
        // Adding the month before subtracting the day yields the last day for any month length,
        // because the month step starts from day 1.
        calendar.add(Calendar.MONTH, 1)
        calendar.add(Calendar.DATE, -1)
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        val endDate = convertLocalDateToUtcString(calendar.time)

        presenter.requestForTimeSheetData(startDate, endDate)
    }

    override fun showTimeSheetData(timeSheetList: MutableList<TimeSheetModel>) {
        // A failure in the header text is only logged, and the list and chart are still updated.
        try {
            tv_time_sheet_date.text = getTranslatedMonthWithYear(selectedDate)
        }catch (ex:Exception){
            Logger.e("Error:  ${ex.message}")
        }
        // The synthetic view reference can be null when the fragment has no view, so it is checked
        // before the spinner is touched.
        if(layout_refresh_time_sheet != null){
            if(layout_refresh_time_sheet.isRefreshing){
                layout_refresh_time_sheet.isRefreshing = false
            }
        }

        // Each category value is parsed to an Int and summed into a Float total for the chart.
        var totalOverTimes = 0f
        var totalOrdinaries = 0f
        var totalWeekEnds = 0f
        var totalHolidays = 0f
        var totalHr = 0f
        var totalNightShift = 0f

        // reg is overwritten inside the caller's list, so the adapter receives the relabeled
        // values.
        for (i in timeSheetList.indices) {
            for (j in timeSheetList[i].entryList.indices){
                val formattedStatus = getFormattedStatus(timeSheetList[i].entryList[j].reg)
                timeSheetList[i].entryList[j].reg = formattedStatus
            }

            for (categoryModel in timeSheetList[i].categoryList) {
                val value = parseIntFromTimeFormatedString(categoryModel.categoryValue)
                val categoryName = categoryModel.categoryName
                // Matching is exact string equality against the constants; a category name that
                // matches none adds nothing to any total.
                when (categoryName) {
                    TIME_SHEET_CATEGORY_OVER_TIME -> totalOverTimes += value
                    TIME_SHEET_CATEGORY_ORDINARY -> totalOrdinaries += value
                    TIME_SHEET_CATEGORY_WEEK_END -> totalWeekEnds += value
                    TIME_SHEET_CATEGORY_HOLIDAY -> totalHolidays += value
                    TIME_SHEET_CATEGORY_HR -> totalHr += value
                    TIME_SHEET_CATEGORY_NIGHT_SHIFT -> totalNightShift += value
                }
            }
        }

        // The list is updated before the chart data is built, and the chart is not drawn here.
        adapter.updateDataSet(timeSheetList)

        val dataSets = ArrayList<IBarDataSet>()



        // Bar 1 is the sum of all six totals; with ordinary 8, overtime 2 and the rest 0, it is
        // 10.
        val entryChartView = ArrayList<BarEntry>().apply {
            add(BarEntry(1f, totalOverTimes + totalOrdinaries + totalWeekEnds + totalHolidays + totalHr + totalNightShift))
        }

        // Each bar gets its own data set so it carries its own legend label; every set uses the
        // same green.
        val dataSet = BarDataSet(entryChartView, getResourceText(R.string.hours))
        dataSet.color = Color.rgb(0,128,0)
        dataSets.add(dataSet)

        // Bars 2 to 7 follow the order ordinary, weekend, holiday, overtime, night shift, HR,
        // which differs from the summing order above.
        val entryChartView1 = ArrayList<BarEntry>().apply {
            add(BarEntry(2f, totalOrdinaries))
        }

        val dataSet1 = BarDataSet(entryChartView1, getResourceText(R.string.short_ordinary_colon))
        dataSet1.color = Color.rgb(0,128,0)
        dataSets.add(dataSet1)

        val entryChartView2 = ArrayList<BarEntry>().apply {
            add(BarEntry(3f, totalWeekEnds))
        }

        val dataSet2 = BarDataSet(entryChartView2, getResourceText(R.string.short_week_end_colon))
        dataSet2.color = Color.rgb(0,128,0)
        dataSets.add(dataSet2)

        val entryChartView3 = ArrayList<BarEntry>().apply {
            add(BarEntry(4f, totalHolidays))
        }

        val dataSet3 = BarDataSet(entryChartView3, getResourceText(R.string.short_holiday_colon))
        dataSet3.color = Color.rgb(0,128,0)
        dataSets.add(dataSet3)

        val entryChartView4 = ArrayList<BarEntry>().apply {
            add(BarEntry(5f, totalOverTimes))
        }

        val dataSet4 = BarDataSet(entryChartView4, getResourceText(R.string.short_overtime_colon))
        dataSet4.color = Color.rgb(0,128,0)
        dataSets.add(dataSet4)

        val entryChartView5 = ArrayList<BarEntry>().apply {
            add(BarEntry(6f, totalNightShift))
        }

        val dataSet5 = BarDataSet(entryChartView5, getResourceText(R.string.short_night_shift_colon))
        dataSet5.color = Color.rgb(0,128,0)
        dataSets.add(dataSet5)

        val entryChartView6 = ArrayList<BarEntry>().apply {
            add(BarEntry(7f, totalHr))
        }

        val dataSet6 = BarDataSet(entryChartView6, getResourceText(R.string.short_hr_absence_colon))
        dataSet6.color = Color.rgb(0,128,0)
        dataSets.add(dataSet6)

        // Consumed only when the chart icon opens MonthlyGraphDialog. A width of 0.9 at one-unit
        // spacing leaves a small gap between bars.
        barData = BarData(dataSets)
        barData?.setValueTextSize(13f)
        barData?.barWidth = 0.9f
    }

    /**
     * Returns reg unchanged when detached. Otherwise it checks only its first letter, ignoring
     * case: 'm' and 'a' become localized labels, and anything else, or an empty reg, is returned
     * as is.
     */
    override fun getFormattedStatus(reg: String): String{
        if(activity == null)
            return reg

        var result = reg
        result = when(reg.firstOrNull()?.toLowerCase()){
            'm' -> activity!!.resources.getString(R.string.man)
            'a' -> activity!!.resources.getString(R.string.aut)
            else -> reg
        }

        return result
    }

    /**
     * Substrings are tested in this order, and the first match wins. "fixed trip" reaches the
     * fixed branch before the trip branch and becomes fixed_trip. "manual trip" becomes
     * trip_manual. A string with no listed substring is returned unchanged.
     */
    override fun getFormatterCategory(category: String): String{
        var result = category
        if(category.toLowerCase().contains("wait")) {
            result = activity!!.resources.getString(R.string.wait)
        }else if (category.toLowerCase().contains("fixed")){
            // Only strings containing "fixed" reach this check, so "manual" alone maps to nothing
            // here.
            if(category.toLowerCase().contains("manual")) {
                result = activity!!.resources.getString(R.string.fixed_manual)
            }else {
                result = activity!!.resources.getString(R.string.fixed_trip)
            }
        }else if (category.toLowerCase().contains("trip")){
            result = activity!!.resources.getString(R.string.trip_manual)
        }else if (category.toLowerCase().contains("others")){
            result = activity!!.resources.getString(R.string.other)
        }else if (category.toLowerCase().contains("clean")){
            result = activity!!.resources.getString(R.string.cleaning)
        }else if (category.toLowerCase().contains("service")){
            result = activity!!.resources.getString(R.string.service)
        }

        return result
    }

    /**
     * Since selectedDate is on day 1, the result is day 1 of the next month. The header label
     * changes only when showTimeSheetData runs with the new data.
     */
    override fun showNextMonthTimeSheet(){
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.add(Calendar.MONTH, 1)
        selectedDate = calendar.time
        requestForMonthlyData()
    }

    /**
     * Calendar carries the year over, so a month step back from January lands on December of the
     * previous year.
     */
    override fun showPreviousMonthTimeSheet(){
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        calendar.add(Calendar.MONTH, -1)
        selectedDate = calendar.time
        requestForMonthlyData()
    }

    /**
     * The presenter delete request is sent only when the user confirms in the dialog; dismissing
     * it sends nothing.
     */
    override fun showDeleteConfirmWarning(timeSheetId: Int) {
        val fm = DeleteConfirmDialog()
        fm.listener = object: DeleteConfirmDialog.DeleteConfirmDialogCallBack{
            override fun onDeleteConfirm() {
                presenter.requestForTimeSheetEntryDelete(timeSheetId)
            }
        }
        fm.show(activity!!.supportFragmentManager, "delete_warning")
    }

    /**
     * The list is assigned before show, so the dialog has it when it is displayed.
     */
    override fun showLogListDialog(logList: List<TimeSheetLogModel>){
        val dialog = LogListDialog()
        dialog.logList = logList
        dialog.show(activity!!.supportFragmentManager, "log_list")
    }

    /**
     * Before any data has arrived, barData is null and the dialog receives null. After that it
     * gets the same BarData instance this fragment holds.
     */
    override fun showMonthlyGraph(){
        val dialog = MonthlyGraphDialog()
        dialog.barData = barData
        dialog.show(activity!!.supportFragmentManager, "monthly_graph")
    }

}
