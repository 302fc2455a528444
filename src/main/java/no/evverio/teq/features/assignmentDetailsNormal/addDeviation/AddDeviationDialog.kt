/*
 * Shows a dialog for recording a deviation on a trip: the user picks a category from a spinner, a
 * date and time through a date picker followed by a time picker, and enters a description. Submit
 * hands these values, with the trip id from the fragment arguments, to the injected presenter. The
 * presenter can dismiss the dialog through closeDialog. The date label is both what the user sees
 * and where the chosen time is kept until it is parsed back at submit.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import me.grantland.widget.AutofitTextView
import no.evverio.teq.R
import no.evverio.teq.base.BaseDialogFragment
import no.evverio.teq.customViews.CustomSpinnerAdapter
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.utils.TIME_PATTERN_HOUR_MINUTES
import no.evverio.teq.utils.getDateObject
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.isFutureDate
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onClick

class AddDeviationDialog : BaseDialogFragment(), AddDeviationMvpView {

    @Inject
    lateinit var presenter: AddDeviationPresenter<AddDeviationMvpView>

    /**
     * Must be filled before onViewCreated runs, because the spinner adapter is built from it only
     * once, there; spinner positions map to indices of this list.
     */
    var categoryList: ArrayList<DeviationCategoryModel> = arrayListOf<DeviationCategoryModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to come before attachView, since touching the lateinit presenter earlier
        // throws.
        fragmentComponent.inject(this)
        presenter.attachView(this)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_add_deviation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_close).onClick { dismiss() }

        requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_date).onClick {
            showDatePicker()
        }

        // Starts at the current time, written in the same pattern that submit parses, so an
        // untouched label survives the round trip.
        requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_date).text =
                getStringFromDate(Date(), "dd/MM/yyyy " + TIME_PATTERN_HOUR_MINUTES)

        requireView().find<TextView>(R.id.tv_add_deviation_trip_description).setText(getTripDescription())
        Logger.d("Trip description:  " + getTripDescription())

        requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_submit).onClick {
            val description: String =
                    requireView().find<EditText>(R.id.et_add_deviation_description).text.toString().trim()
            val categoryId: Int =
                    requireView().find<Spinner>(R.id.sp_deviation_category).selectedItemPosition
            // A position of -1 (nothing selected) or any position with an empty list is out of
            // range, so submit quietly does nothing.
            if (categoryId !in categoryList.indices) return@onClick

            // If the label cannot be parsed, the current time is sent instead.
            presenter.requestToAddDeviation(
                    categoryList[categoryId].id,
                    getTripId(),
                    "regular",
                    getDateObject(requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_date).text.toString(),
                            "dd/MM/yyyy " + TIME_PATTERN_HOUR_MINUTES) ?: Date(), description
            )
        }


        // Names are copied in list order so spinner position i means categoryList[i].
        val categoryNamesList: ArrayList<String> = arrayListOf<String>()
        categoryNamesList.addAll(categoryList.map { it.name })

        val customSpinnerAdapter = CustomSpinnerAdapter(requireActivity(), categoryNamesList)
        requireView().find<Spinner>(R.id.sp_deviation_category).adapter = customSpinnerAdapter

    }

    /**
     * Falls back to 0 when there are no arguments or reading them throws.
     */
    override fun getTripId(): Int {
        try {
            val bundle = arguments
            if (bundle != null) {
                return bundle.getInt("trip_id")
            }
        } catch (exception: Exception) {
            Logger.e("get trip ID Error:  " + exception.message)
        }
        return 0
    }

    /**
     * Falls back to an empty string when the argument is absent or reading fails.
     */
    override fun getTripDescription(): String {
        try {
            val bundle = arguments
            if (bundle != null) {
                val tripDescription: String? = bundle.getString("trip_description")
                if (tripDescription != null) {
                    Logger.d("trip description :  " + tripDescription)
                    return tripDescription
                }
            }
        } catch (exception: Exception) {
            Logger.e("get trip description Error:  " + exception.message)
        }
        return ""
    }

    /**
     * Opens at today; the chosen date is passed on to the time picker, with the month still
     * zero-based.
     */
    override fun showDatePicker() {
        val now = Calendar.getInstance()
        val datePickerDialog =
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                            showTimePicker(year, monthOfYear, dayOfMonth)
                        },
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DAY_OF_MONTH)
                )
        datePickerDialog.isThemeDark = false
        datePickerDialog.show(requireActivity().fragmentManager, "date_picker")
    }

    /**
     * Merges the chosen date with the chosen time on a fresh Calendar; seconds and milliseconds
     * stay at their current values.
     */
    override fun showTimePicker(year: Int, month: Int, day: Int) {
        val now = Calendar.getInstance()

        val timePickerDialog =
                TimePickerDialog.newInstance(
                        TimePickerDialog.OnTimeSetListener { view, hourOfDay, minute, second ->
                            now.set(Calendar.YEAR, year)
                            now.set(Calendar.MONTH, month)
                            now.set(Calendar.DAY_OF_MONTH, day)
                            now.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            now.set(Calendar.MINUTE, minute)
                            val selectedDate = now.time

                            // A future time is rejected with a toast and the label keeps its old
                            // value; otherwise month is shifted by one for display, so month 2
                            // with day 5 and 9:07 shows as 05/03/… 09:07.
                            if (isFutureDate(selectedDate, Date())) {
                                showToast(getResourceText(R.string.message_future_time_not_allow))
                            } else requireView().find<AutofitTextView>(R.id.tv_add_deviation_dialog_date)
                                    .text = String.format("%02d/%02d/%04d %02d:%02d", day, month + 1, year, hourOfDay, minute)
                        },
                        now.get(Calendar.HOUR_OF_DAY),
                        now.get(Calendar.MINUTE),
                        true
                )
        timePickerDialog.isThemeDark = false
        timePickerDialog.show(requireActivity().fragmentManager, "time_picker")
    }

    /**
     * Lets the presenter dismiss the dialog, for example after a request finishes.
     */
    override fun closeDialog() {
        dismiss()
    }
}
