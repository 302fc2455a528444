package no.evverio.teq.features.deviation.addDeviation

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.DeviationTripModel

/**
 * Screen side of adding a deviation. The presenter calls showCategoryList before showTripList.
 * onAddDeviationSuccess comes only after the server returns the created deviation.
 */
interface AddDeviationMvpView : MvpView {

    /**
     * Method called when add deviation was successfully requested
     */
    fun onAddDeviationSuccess()

    /**
     * Method to display the category list
     * @param categoryListData List of Deviation Category Model
     */
    fun showCategoryList(categoryListData:List<DeviationCategoryModel>)

    /**
     * Method to show trip list
     * @param tripModels List of Deviation Trip Model
     */
    fun showTripList(tripModels:List<DeviationTripModel>)

    /**
     * Method to show date picker dialog
     */
    fun showDatePickerDialog()

    /**
     * Method to show time picker dialog
     * @param day Day of month
     * @param month month
     * @param year Year
     */
    fun showTimePickerDialog(day: Int, month: Int, year: Int)
}
