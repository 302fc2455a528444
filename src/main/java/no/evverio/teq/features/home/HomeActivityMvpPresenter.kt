/*
 * Declares the home screen presenter's requests: unread news count, push subscription and
 * unsubscription, startup data, and trip validity checks, typed by the attached view.
 */
package no.evverio.teq.features.home

import no.evverio.teq.base.MvpPresenter
import no.evverio.teq.base.MvpView

import org.json.JSONException

interface HomeActivityMvpPresenter<V : MvpView> : MvpPresenter<V> {
    fun requestForUnreadNewsCount()
    @Throws(JSONException::class)
    fun requestToSubscripbe()
    @Throws(JSONException::class)
    fun requestToUnsubscribe()
    fun requestStartUpAPI(uniqueUUID: String)
    fun checkTripValidity(tripId: Int, tripType: String)
}
