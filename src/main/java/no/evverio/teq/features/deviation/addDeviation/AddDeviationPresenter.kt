/*
 * Loads deviation categories and trip lists and submits new deviations through ApiService, running
 * each request on the io scheduler and delivering results on the Android main thread to the
 * attached view. Loading the categories successfully starts a trip-list request for the "normal"
 * trip type, so the view receives categories first and then trips. Each request first checks the
 * view's network availability and shows a loading dialog, which every result or error path
 * dismisses. A successful submission sets the shared isRequireRefresh flag before the view is
 * told.
 */
package no.evverio.teq.features.deviation.addDeviation

import com.orhanobut.logger.Logger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Date
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.DeviationCategoryModel
import no.evverio.teq.models.DeviationModel
import no.evverio.teq.models.DeviationTripModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.createAddDeviationRequestBody
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.getUserSession
import org.json.JSONException

/**
 * The view is reached through mvpView from BasePresenter, which the callbacks treat as possibly
 * null because the view may be detached before a response arrives.
 */
class AddDeviationPresenter<V : AddDeviationMvpView> @Inject constructor(var apiService: ApiService) :
    BasePresenter<V>(), AddDeviationMvpPresenter<V> {

    override fun requestForCategory() {
        // Dereferences the view with !!, so calling this without an attached view throws; without
        // network it returns before any dialog is shown or any request is made.
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()

        apiService.getDeviationCategory()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviationCategoryModel>> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: List<DeviationCategoryModel>) {
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        it.showCategoryList(t)
                        // Chains the trip request after the dialog is dismissed, so a second
                        // loading dialog appears while the trips load.
                        requestForTripList("normal")
                    }
                }

                override fun onError(e: Throwable) {
                    Logger.e("Error: ${e.message}")
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        var message = ""
                        // A null exception message makes the comparison with true false, so the
                        // generic failed text is chosen; only a message that
                        // AppHelper.isDataNotAvailable accepts gives the waiting-for-network text.
                        message = if (e.message?.let { m -> AppHelper.isDataNotAvailable(m) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            it.getResourceText(R.string.failed)
                        }
                        it.showToast(message)
                        // The toast is shown first, and the redirect to login happens only on the
                        // unauthorized error code.
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED)
                            it.redirectToLogin()
                    }
                }

                override fun onComplete() {

                }
            })
    }

    override fun requestForTripList(tripType: String) {
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()

        // Trips are requested for the employee id of the current user session together with the
        // given trip type.
        apiService.requestForDeviationTripList(getUserSession().employeeId, tripType)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<DeviationTripModel>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(t: List<DeviationTripModel>) {
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        it.showTripList(t)
                    }
                }

                override fun onError(e: Throwable) {
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        var message = ""
                        message = if (e.message?.let { m -> AppHelper.isDataNotAvailable(m) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            it.getResourceText(R.string.failed)
                        }
                        it.showToast(message)
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED)
                            it.redirectToLogin()
                    }
                }

                override fun onComplete() {

                }
            })
    }


    @Throws(JSONException::class)
    override fun requestToCreateDeviation(
        tripId: Int,
        tripType: String,
        categoryId: Int,
        dateOfEvent: Date,
        description: String
    ) {
        // The body is built before the network check, so a JSONException from it reaches the
        // caller before any dialog appears.
        val userChoiceToCreateDeviation = createAddDeviationRequestBody(
            tripId,
            tripType,
            categoryId,
            dateOfEvent,
            description
        )
        if (!mvpView!!.isNetworkAvailable()) return
        mvpView?.showLoadingDialog()
        apiService.requestToAddDeviation(userChoiceToCreateDeviation)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<DeviationModel> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: DeviationModel) {
                    mvpView?.dismissLoadingDialog()
                    // Set even when the view is no longer attached, so the refresh flag does not
                    // depend on the view receiving the success callback.
                    isRequireRefresh = true
                    mvpView?.onAddDeviationSuccess()
                }

                override fun onError(e: Throwable) {
                    // Unlike the two fetch requests, the toast text is taken from the error object
                    // itself and is computed before checking that a view is attached.
                    val message = getErrorMessageFromObject(e)
                    mvpView?.let {
                        it.dismissLoadingDialog()
                        it.showToast(message)
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED)
                            it.redirectToLogin()
                    }
                }

                override fun onComplete() {
                }
            })
    }
}
