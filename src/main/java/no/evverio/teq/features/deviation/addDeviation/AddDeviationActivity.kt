/*
 * Screen for reporting a deviation: the user picks a category, optionally a trip of regular or
 * fixed type, a date and time, and a description, then submits them to the presenter. onCreate
 * injects and attaches the presenter, sets the layout, asks for categories and wires the click
 * handlers. The presenter later calls showCategoryList and showTripList, which store the lists
 * that the submit handler indexes by spinner position. Choosing a date opens a time dialog, which
 * writes the text that submit parses back into a Date. On success the presenter calls
 * onAddDeviationSuccess, which closes the screen.
 */
package no.evverio.teq.features.deviation.addDeviation

import android.os.Bundle
import androidx.core.content.ContextCompat
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_add_deviation.*
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.DeviationTripModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.getStringFromDate
import org.jetbrains.anko.sdk25.coroutines.onClick

class AddDeviationActivity : BaseActivity(), AddDeviationMvpView {
    /**
     * Both lists are filled only by presenter callbacks. Submit reads them by spinner position, so
     * each must keep the same order as its spinner's items.
     */
    var categoryList = listOf<DeviationCategoryModel>()
    var tripList = listOf<DeviationTripModel>()
    var tripType = "regular"
    @Inject
    lateinit var presenter: AddDeviationPresenter<AddDeviationMvpView>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityComponent.inject(this)
        presenter.attachView(this)
        setContentView(R.layout.activity_add_deviation)
        presenter.requestForCategory()
        // A trip-type tab asks the presenter for that type's trips and swaps the green and
        // off-white styling of the two tabs. Submit may later overwrite tripType with the selected
        // trip's own type.
        tv_trip_type_regular.onClick {
            presenter.requestForTripList("normal")
            tv_trip_type_regular.background = ContextCompat.getDrawable(this@AddDeviationActivity, R.drawable.bg_rounded_corner_green)
            tv_trip_type_regular.setTextColor(ContextCompat.getColor(this@AddDeviationActivity,R.color.white))
            tv_trip_type_fixed.background = ContextCompat.getDrawable(this@AddDeviationActivity, R.drawable.bg_rounded_corner_off_white)
            tv_trip_type_fixed.setTextColor(ContextCompat.getColor(this@AddDeviationActivity,R.color.black))
            tripType = "normal"
        }
        tv_trip_type_fixed.onClick {
            presenter.requestForTripList("fixed")
            tv_trip_type_fixed.background = ContextCompat.getDrawable(this@AddDeviationActivity, R.drawable.bg_rounded_corner_green)
            tv_trip_type_fixed.setTextColor(ContextCompat.getColor(this@AddDeviationActivity,R.color.white))
            tv_trip_type_regular.background = ContextCompat.getDrawable(this@AddDeviationActivity, R.drawable.bg_rounded_corner_off_white)
            tv_trip_type_regular.setTextColor(ContextCompat.getColor(this@AddDeviationActivity,R.color.black))
            tripType = "fixed"
        }

        tv_add_deviation_date.onClick {
           showDatePickerDialog()
        }

        // The default text must use the same pattern that submit parses, or getDateObject would
        // return null and submit would report an invalid time.
        tv_add_deviation_date.text = getStringFromDate(Date(), "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")

        tv_add_deviation_submit.onClick{
            // With no categories there is no id to send, so submit stops here with an error.
            if (categoryList.isEmpty()){
                showErrorMessage(getResourceText(R.string.no_category_available))
            } else {
                val description = et_add_deviation_description.text.toString().trim()
                val categoryId = categoryList[sp_deviation_category.selectedItemPosition].id
                // When trips are loaded, the selected trip's lowercased type replaces the tab
                // choice. When none are loaded, -1 is sent as the trip id.
                val tripId = if (tripList.isNotEmpty()) {
                    tripType = tripList[sp_deviation_trip.selectedItemPosition].tripType.toLowerCase()
                    tripList[sp_deviation_trip.selectedItemPosition].id
                } else {
                    -1
                }
                // Any type other than "fixed", including "normal" from the regular tab, is sent as
                // "regular".
                if (tripType != "fixed"){
                    tripType = "regular"
                }
                val deviationDate = getDateObject(tv_add_deviation_date.text.toString(), "dd/MM/yyyy $TIME_PATTERN_HOUR_MINUTES")
                // Description is checked before the date, so an empty description shows its toast
                // even when the date is also invalid.
                if (description.isEmpty()) {
                    showToast(getResourceText(R.string.description_required))
                } else if(deviationDate == null) {
                    showToast(getResourceText(R.string.invalid_time))
                } else {
                    presenter.requestToCreateDeviation(tripId, tripType, categoryId, deviationDate, description)
                }
            }
        }

        tv_add_deviation_close.onClick {
            finish()
        }
   }

    // Show Category List
    override fun showCategoryList(categoryListData: List<DeviationCategoryModel>) {
        // The list is stored before the adapter is built, so a spinner position maps to the same
        // model at submit.
        categoryList = categoryListData
        val itemsName = mutableListOf<String>()
        categoryList.forEach{
            itemsName.add(it.name)
        }
        val adapter = CustomSpinnerAdapter(this@AddDeviationActivity, itemsName)
        sp_deviation_category.adapter = adapter
    }

    //Show trip list
    override fun showTripList(tripModels: List<DeviationTripModel>) {
        tripList = tripModels
        val itemsName = mutableListOf<String>()
        tripList.forEach{
            // Each label joins the name, customer, from-address and to-address with commas.
            itemsName.add("${it.name}, ${it.customerName}, ${it.addressFrom}, ${it.addressTo}")
        }
        val adapter = CustomSpinnerAdapter(this@AddDeviationActivity, itemsName)
        sp_deviation_trip.adapter = adapter    }

    /**
     * Shows a confirmation toast, then closes the screen.
     */
    override fun onAddDeviationSuccess() {
        showToast(getResourceText(R.string.deviation_created_successfully))
        finish()
    }

    // Show date picker dialog
    override fun showDatePickerDialog() {
        val now = Calendar.getInstance()
        // The dialog opens on today's date. Picking a date opens the time dialog and passes it the
        // chosen day, month and year.
        val dpd = DatePickerDialog.newInstance(
                DatePickerDialog.OnDateSetListener { view, year, month, day ->
                    showTimePickerDialog(day, month, year)
                },
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        )
        dpd.setThemeDark(false)
        dpd.show(fragmentManager, "date_picker")
    }

    // Show time picker dialog
    override fun showTimePickerDialog(day: Int, month: Int, year: Int){
        val now = Calendar.getInstance()
        val dpd = TimePickerDialog.newInstance(
                TimePickerDialog.OnTimeSetListener{view, hour, minute, second ->
                    tv_add_deviation_date.text = String.format("%02d/%02d/%04d %02d:%02d", day, month + 1, year, hour, minute)
                },
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                true
        )
        dpd.setThemeDark(false)
        dpd.show(fragmentManager, "time_picker")
    }
}
