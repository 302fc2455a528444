/*
 * Presenter that sits between a timesheet details view and ApiService: it loads timesheet and trip
 * details, sends deviation comments, and submits timesheet and comment updates. Each public method
 * first asks the attached view whether the network is available and returns silently if not. It
 * then subscribes to an ApiService call on the IO scheduler and delivers the result on the Android
 * main thread. Successes go to view callbacks, and errors become a toast. Both update paths share
 * the mvpView from BasePresenter and set the top-level isRequireRefresh flag when they succeed.
 */
package no.evverio.teq.features.timeSheet.details

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Date

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CommonResponse
import no.evverio.teq.models.DeviationCommentReqestModel
import no.evverio.teq.models.TimeSheetDetailsModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.networkIO.createTimeSheetUpdateRequestBody
import no.evverio.teq.networkIO.createTimeSheetCommentUpdateRequestBody
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.isRequireRefresh
import no.evverio.teq.utils.isFutureDate
import no.evverio.teq.utils.getTimeDifferenceInMinutes
import no.evverio.teq.utils.TIME_SHEET_CATEGORY_OTHER

import okhttp3.RequestBody

import org.json.JSONException

/**
 * Presenter class for TimeSheetDetails. Implements TimeSheetDetailsMvpPresenter by extending BasePresenter<V>
 */
class TimeSheetDetailsPresenter<V : TimeSheetDetailsMvpView> @Inject
/**
 * ApiService comes through constructor injection, and the view of type V is reached through
 * mvpView inherited from BasePresenter.
 */
constructor(private val apiService: ApiService) : BasePresenter<V>(), TimeSheetDetailsMvpPresenter<V> {


    /*Request to send deviation comment to sevice*/
    override fun requestReasonForTimeDeviationComment(trip_id: Int, trip_type: String, is_traffic: Boolean, is_customer_fault: Boolean, is_bad_planning: Boolean, is_other: Boolean, comments: String, deviation_points: List<String>, deviation_comment: Boolean) {

        // The request model is filled in before the network check, so when offline the work is
        // discarded and the user gets no message.
        val model = DeviationCommentReqestModel()
        model.trip_id = trip_id
        model.trip_type = trip_type
        model.is_traffic = is_traffic
        model.is_customer_fault = is_customer_fault
        model.is_bad_planning = is_bad_planning
        model.is_other = is_other
        model.comments = comments
        // toMutableList copies the caller's list into a new mutable list, because the model field
        // takes a mutable list.
        model.deviation_points = deviation_points.toMutableList()
        model.deviation_comment = deviation_comment

        // The !! means a view must be attached when this is called, otherwise it throws before any
        // request is made.
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        // subscribeOn(io) keeps the HTTP call off the UI thread, and observeOn(mainThread) lets
        // the callbacks below touch the view directly.
        apiService.requestForTimeSheetCommentUpdate(model).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<CommonResponse> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(model: CommonResponse) {
                // The raw CommonResponse is handed to the view unchanged, so deciding what it
                // means for the user is left to the view.
                mvpView!!.getDeviationComment(model)
            }

            override fun onError(e: Throwable) {
                Logger.e("Error:  " + e.message)

                // The error text is chosen in two ways. If AppHelper.isDataNotAvailable recognises
                // the exception message, the waiting_for_network string is used. Otherwise the
                // text comes from getErrorMessageFromObject, and a null message always takes that
                // branch.
                val resourceText = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e)
                mvpView?.showToast(resourceText)
            }

            override fun onComplete() {

            }
        })
    }


    /* Retrieves all the timeSheet Data*/
    override fun getTimeSheetDetails(timeSheetId: Int) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        // The loading dialog opens only after the network check passes, and both onNext and
        // onError close it so it cannot be left open after a response.
        mvpView?.showLoadingDialog()

        apiService.requestForTimeSheetDetails(timeSheetId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<TimeSheetDetailsModel> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(model: TimeSheetDetailsModel) {

                mvpView?.dismissLoadingDialog()

                mvpView?.showTimeSheetDetailsData(model)

            }

            override fun onError(e: Throwable) {

                mvpView?.dismissLoadingDialog()

                val resourceText = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e)
                mvpView?.showToast(resourceText)

            }

            override fun onComplete() {

            }
        })

    }

    /**
     * Method to request the trip details by tripId
     *
     * @param tripId trip Id by which the trip details will be retrieved
     */
    override fun requestForTripDetails(tripId: Int, tripType: String) {

        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        // Unlike the other requests, trip details load without a loading dialog, so the view stays
        // usable while the call runs.
        apiService.getAssignmentDetailsByTripId(tripId, tripType).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<AssignmentDetailsModel> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(model: AssignmentDetailsModel) {

                mvpView?.showTripDetails(model)
            }

            override fun onError(e: Throwable) {
                Logger.e("Error:  " + e.message)

                val resourceText = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e)
                mvpView?.showToast(resourceText)
            }

            override fun onComplete() {

            }
        })
    }


    @Throws(JSONException::class)
    override fun requestForUpdate(timeSheetId: Int, tripId: Int, payableTimeFrom: Date?, payableTimeTo: Date?, description: String, comment: String, category: String) {
        // Both payable times must be present, and if either is null the call stops with
        // invalid_input.
        if (null != payableTimeFrom && null != payableTimeTo) {

            // An end time after the current moment is rejected unless the category is
            // TIME_SHEET_CATEGORY_OTHER. For example, a shift ending tomorrow can be saved only
            // under that category.
            if (isFutureDate(payableTimeTo, Date()) && category != TIME_SHEET_CATEGORY_OTHER) {
                mvpView?.showToast(mvpView!!.getResourceText(R.string.message_future_time_not_allow))
                return
            }

            // The difference is taken with the end time passed first, and only a positive result
            // reaches the service. Any other result shows invalid_time.
            val timeDifferenceInMinutes = getTimeDifferenceInMinutes(payableTimeTo, payableTimeFrom)

            if (timeDifferenceInMinutes > 0) {
                // The body is built from the validated times before the network check, so an
                // offline call drops it silently.
                val body = createTimeSheetUpdateRequestBody(timeDifferenceInMinutes, tripId, description, comment, payableTimeFrom, payableTimeTo, category)

                if (!mvpView!!.isNetworkAvailable()) {
                    return
                }

                mvpView?.showLoadingDialog()
                apiService.requestForTimeSheetUpdate(timeSheetId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<TimeSheetDetailsModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(t: TimeSheetDetailsModel) {

                        mvpView?.dismissLoadingDialog()
                        // The flag is set before closing the dialog, so whatever reads
                        // isRequireRefresh sees that the timesheet changed.
                        isRequireRefresh = true
                        mvpView?.closeDialog()
                    }

                    override fun onError(e: Throwable) {

                        mvpView?.dismissLoadingDialog()

                        val resourceText = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e)
                        mvpView?.showToast(resourceText)
                    }

                    override fun onComplete() {

                    }
                })

            } else {
                // This branch is reached when the minute difference is zero or negative.
                mvpView?.showToast(mvpView!!.getResourceText(R.string.invalid_time))
            }
        } else {
            mvpView?.showToast(mvpView!!.getResourceText(R.string.invalid_input))
        }
    }

    // The comment update posts to the same requestForTimeSheetUpdate endpoint as a full update,
    // but with a body holding only the trip id and comment, and it skips all time validation.
    @Throws(JSONException::class)
    override fun requestForCommentUpdate(timeSheetId: Int, tripId: Int, comment: String) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView?.showLoadingDialog()

        // This is built after the loading dialog is shown, so the JSONException declared above can
        // be thrown while the dialog is open.
        val body: RequestBody = createTimeSheetCommentUpdateRequestBody(tripId, comment)

        apiService.requestForTimeSheetUpdate(timeSheetId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<TimeSheetDetailsModel> {
            override fun onSubscribe(d: Disposable) {

            }

            override fun onNext(t: TimeSheetDetailsModel) {

                mvpView?.dismissLoadingDialog()
                // A successful update sets the same refresh flag and closes the dialog just as
                // requestForUpdate does, so both paths end the same way for the view.
                isRequireRefresh = true
                mvpView?.closeDialog()
            }

            override fun onError(e: Throwable) {

                mvpView?.dismissLoadingDialog()

                val resourceText = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) mvpView?.getResourceText(R.string.waiting_for_network)!! else getErrorMessageFromObject(e)
                mvpView?.showToast(resourceText)
            }

            override fun onComplete() {

            }
        })
    }

}
