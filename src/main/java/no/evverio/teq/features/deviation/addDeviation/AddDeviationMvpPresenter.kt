package no.evverio.teq.features.deviation.addDeviation

import no.evverio.teq.base.MvpPresenter
import org.json.JSONException
import java.util.Date

/**
 * Presenter contract for adding a deviation. V is bound to AddDeviationMvpView, so every
 * implementation can drive the category, trip and success callbacks of that view.
 */
interface AddDeviationMvpPresenter<V : AddDeviationMvpView> : MvpPresenter<V> {

    /**
     * Method to request for the category for the deviation
     */
    fun requestForCategory()

    /**
     * Method to request for the trip list
     *
     * @param tripType type of trip to be enquired
     */
    fun requestForTripList(tripType: String)

    /**
     * Method to request for add deviation
     * @param tripId id of the trip
     * @param tripType type of the trip
     * @param categoryId category id
     * @param dateOfEvent date of the event which is to be added
     * @param description description
     */
    @Throws(JSONException::class)
    fun requestToCreateDeviation(
        tripId: Int,
        tripType: String,
        categoryId: Int,
        dateOfEvent: Date,
        description: String
    )

}
