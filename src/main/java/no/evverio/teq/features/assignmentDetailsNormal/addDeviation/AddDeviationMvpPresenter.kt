/*
 * Declares the presenter contract the dialog calls on submit, taking category id, trip id, trip
 * type, chosen time and description, and possibly throwing JSONException.
 */
package no.evverio.teq.features.assignmentDetailsNormal.addDeviation

import java.util.Date
import no.evverio.teq.base.MvpPresenter
import org.json.JSONException

interface AddDeviationMvpPresenter<V : AddDeviationMvpView> : MvpPresenter<V> {
    @Throws(JSONException::class)
    fun requestToAddDeviation(
            categoryId: Int,
            tripId: Int,
            tripType: String,
            date: Date,
            description: String
    )

}
