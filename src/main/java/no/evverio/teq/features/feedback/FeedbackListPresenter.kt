/*
 * Loads driver feedback through ApiService and hands the results to the attached view. Each
 * request runs on the io scheduler, and its result is observed on the Android main thread.
 * firstCall zips the feedback list with the driver summary into one DriverFeedbackResponse.
 * getFeedbackList fetches only the list. showFeedback either shows an SMS comment directly or
 * fetches an email review. The network paths first check connectivity and show a loading dialog.
 * Success and error callbacks then dismiss that dialog and, in the list paths, the refresh layout
 * as well.
 */
package no.evverio.teq.features.feedback

import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import java.text.ParseException
import java.text.SimpleDateFormat

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.FeedbackModel
import no.evverio.teq.models.response.DriverFeedbackResponse
import no.evverio.teq.models.response.DriverSummary
import no.evverio.teq.models.response.EmailFeedbackModel
import no.evverio.teq.models.response.EmailFeedbackResponse
import no.evverio.teq.models.response.FeedbackResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession

class FeedbackListPresenter<V : FeedbackListMvpView> @Inject constructor( private var apiService: ApiService) : BasePresenter<V>(), FeedbackListMvpPresenter<V> {

    override fun firstCall(employeeId: Int, dateFrom: String, dateTo: String, length: Int, start: Int) {

        // A view must already be attached here. When offline, only the refresh indicator is
        // dismissed and no request is made.
        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }

        mvpView?.showLoadingDialog()

        // The date range, length and start go out as request parameters. The employee id sent with
        // them comes from the user session, not from the employeeId argument.
        val param = HashMap<String, Any>()
        param["from_date"] = dateFrom
        param["to_date"] = dateTo
        param["length"] = length
        param["start"] = start
        val feedBack = apiService.getFeedbackList(getUserSession().employeeId, param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        val driverSummary = apiService.getDriverSummary(getUserSession().employeeId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        // zip emits only after both requests succeed, combining the two results into one object.
        // If either request fails, only the error consumer runs, so the view never gets partial
        // data.
        Observable.zip(feedBack,driverSummary, BiFunction<FeedbackResponse, DriverSummary, DriverFeedbackResponse> { feed, driver ->  DriverFeedbackResponse(feed, driver)}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : io.reactivex.functions.Consumer<DriverFeedbackResponse> {
            override fun accept(response: DriverFeedbackResponse) {
                mvpView?.loadFirstCall(response)
                mvpView?.dismissLoadingDialog()
                mvpView?.dismissRefreshLayout()
            }
        }, object: io.reactivex.functions.Consumer<Throwable> {
            override fun accept(e: Throwable) {
                Logger.e(e.message)
                mvpView?.dismissLoadingDialog()
                mvpView?.dismissRefreshLayout()
                // A null error message is treated as empty text before the data-availability
                // check.
                if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                    mvpView?.getResourceText(R.string.waiting_for_network)?.let { mvpView?.showToast(it) }
                }
                // This check is separate from the toast check above, so one error can both show
                // the toast and redirect to login.
                if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                    mvpView?.redirectToLogin()
                }
            }

        })
    }
    override fun getFeedbackList(employeeId: Int, dateFrom: String, dateTo: String, length: Int, start: Int) {

        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }

        mvpView?.showLoadingDialog()

        val param = HashMap<String, Any>()
        param["from_date"] = dateFrom
        param["to_date"] = dateTo
        param["length"] = length
        param["start"] = start

        apiService.getFeedbackList(getUserSession().employeeId, param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<FeedbackResponse> {

            override fun onError(e: Throwable) {
                Logger.e(e.message)
                mvpView?.dismissRefreshLayout()
                mvpView?.dismissLoadingDialog()
                if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                    val waitingMsg = mvpView?.getResourceText(R.string.waiting_for_network)  ?: throw NullPointerException()
                    mvpView?.showToast(waitingMsg)
                } else {
                    Logger.e(e.message)
                }

                if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                    mvpView?.redirectToLogin()
                }
            }


            override fun onSubscribe(d: Disposable) {
            }

            override fun onComplete() {
            }

            // A successful page replaces the loading state through loadFeedbackList, and then both
            // progress indicators are closed.
            override fun onNext(feedbackResponse: FeedbackResponse) {
                mvpView?.loadFeedbackList(feedbackResponse)
                mvpView?.dismissLoadingDialog()
                mvpView?.dismissRefreshLayout()
            }
        })
    }

    @Throws(ParseException::class)
    private fun formatDate(feedbackList: List<FeedbackModel>) {

        // Both formatters use the default locale, so the day name from EEE follows device
        // settings.
        val input = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val output = SimpleDateFormat("dd.MM.yyyy EEE hh:mm")

        // Each model's trip_date is overwritten in place. If one value fails to parse, a
        // ParseException stops the loop and later entries stay unformatted.
        for (model in feedbackList) {
            model.trip_date = output.format(input.parse(model.trip_date)!!)
        }
    }

    fun showFeedback(feedbackModel: FeedbackModel) {

        // SMS feedback already carries its comment, so it is shown without a network call. Any
        // other type needs its review fetched by id.
        if (feedbackModel.type == "sms") {
            mvpView?.showComment(feedbackModel.comment)
        } else  {
            if (!mvpView!!.isNetworkAvailable()) {
                mvpView!!.dismissRefreshLayout()
                return
            }
            mvpView?.showLoadingDialog()
            apiService.getEmailReview(feedbackModel.id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : Observer<EmailFeedbackResponse>{
                override fun onNext(t: EmailFeedbackResponse) {

                    // A Feedback holding the review's own id and name is inserted at index 0. The
                    // list passed to showReview therefore starts with that entry ahead of the
                    // fetched items.
                    val feed = EmailFeedbackModel.Feedback()
                    feed.id = t.emailFeedback.id
                    feed.name = t.emailFeedback.name
                    t.emailFeedback.data.add(0, feed)
                    mvpView?.showReview(t.emailFeedback, feedbackModel)
                    mvpView?.dismissLoadingDialog()
                }

                // A failed review fetch only closes the dialog and shows nothing to the user.
                override fun onError(e: Throwable) {
                    mvpView?.dismissLoadingDialog()
                }

                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                }
            })
        }
    }

}
