/*
 * Sends calendar entry create and update requests, and category list fetches, to ApiService, then
 * reports each outcome to the attached view. Each public method first asks the view whether the
 * network is available and does nothing at all when it is not. Otherwise it shows a loading
 * dialog, builds a request model where one is needed, and runs the call on the IO scheduler with
 * callbacks on the Android main thread. A result goes to the view and closes the dialog, while an
 * error is logged, closes the dialog and shows a toast.
 */
package no.evverio.teq.features.calendar.absent_or_availabity

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyModel
import no.evverio.teq.features.calendar.request_model.AbsenceOrAvailabiltyWithoutWholeDayModel
import no.evverio.teq.models.CalenderEntryCategory
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

/**
 * Generic over the view type so subclasses of AbsentOrAvailabilityMvpView can attach; apiService
 * is supplied through the injected constructor and is the only source of data here.
 */
class AbsentOrAvailabiltyPresenter<V : AbsentOrAvailabilityMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), AbsentOrAvailabilityMvpPresenter<V> {

    /**
     * Picks one of two request bodies and endpoints from is_whole_day, but both paths return an
     * AbsenceOrAvailabiltyModel and report it through getEntryResult, so the view sees one result
     * type either way.
     */
    override fun requestForUpdateEntry(entryId: Int, start_time: String, end_time: String, employee_id: Int, category_id: Int, comments: String, is_whole_day: Boolean) {
        // The !! makes this throw a NullPointerException when no view is attached; when the view
        // reports no network the method returns without a dialog or any message.
        if ((mvpView!! as AbsentOrAvailabilityMvpView).isNetworkAvailable()) {
            (mvpView as AbsentOrAvailabilityMvpView?)?.showLoadingDialog()
            // For example, is_whole_day = true sends the full model through updateCalenderEntry,
            // while false takes the else branch and updateCalenderEntryWithOutWholeDay.
            if (is_whole_day) {
                val model = AbsenceOrAvailabiltyModel()
                model.start_time = start_time
                model.end_time = end_time
                model.employee_id = employee_id
                model.category_id = category_id
                model.comments = comments
                model.is_whole_day = is_whole_day
                // subscribeOn moves the request to the IO scheduler and observeOn brings every
                // callback below back to the main thread, which the view's dialog and toast calls
                // run on.
                apiService.updateCalenderEntry(entryId, model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<AbsenceOrAvailabiltyModel> {
                            override fun onSubscribe(d: Disposable) {

                            }

                            // The view is read again through safe calls because it may have been
                            // detached while the request ran; with no view, both calls are
                            // skipped.
                            override fun onNext(entryList: AbsenceOrAvailabiltyModel) {
                                (mvpView as AbsentOrAvailabilityMvpView?)?.getEntryResult(entryList)
                                (mvpView as AbsentOrAvailabilityMvpView?)?.dismissLoadingDialog()
                            }

                            // When e.message is non-null and AppHelper.isDataNotAvailable accepts
                            // it, the toast shows the waiting_for_network text; a null message
                            // makes the let produce null, null == true is false, and
                            // getErrorMessageFromObject(e) supplies the text instead.
                            override fun onError(e: Throwable) {
                                Logger.e(e.message)
                                val view = mvpView as AbsentOrAvailabilityMvpView?
                                if (view != null) {
                                    view.dismissLoadingDialog()
                                    // The loading dialog is closed before the toast so the message
                                    // is not shown under it.
                                    view.showToast(
                                            if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true)
                                                (mvpView as AbsentOrAvailabilityMvpView?)?.getResourceText(R.string.waiting_for_network)!!
                                            else getErrorMessageFromObject(e))
                                }
                            }

                            // Nothing happens on completion; the dialog is closed only in onNext
                            // or onError.
                            override fun onComplete() {

                            }
                        })
            } else {
                // Unlike the whole-day branch, this body sets no is_whole_day value, only times,
                // employee, category and comments.
                val model = AbsenceOrAvailabiltyWithoutWholeDayModel()
                model.start_time = start_time
                model.end_time = end_time
                model.employee_id = employee_id
                model.category_id = category_id
                model.comments = comments
                apiService.updateCalenderEntryWithOutWholeDay(entryId, model)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<AbsenceOrAvailabiltyModel> {
                            override fun onSubscribe(d: Disposable) {

                            }

                            override fun onNext(entryList: AbsenceOrAvailabiltyModel) {
                                (mvpView as AbsentOrAvailabilityMvpView?)?.getEntryResult(entryList)
                                (mvpView as AbsentOrAvailabilityMvpView?)?.dismissLoadingDialog()
                            }

                            // Same error path as the whole-day branch: log, close the dialog, then
                            // toast either the waiting-for-network text or the message built from
                            // the exception.
                            override fun onError(e: Throwable) {
                                Logger.e(e.message)
                                val view = mvpView as AbsentOrAvailabilityMvpView?
                                if (view != null) {
                                    view.dismissLoadingDialog()
                                    view.showToast(
                                            if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true)
                                                (mvpView as AbsentOrAvailabilityMvpView?)?.getResourceText(R.string.waiting_for_network)!!
                                            else getErrorMessageFromObject(e))
                                }
                            }

                            override fun onComplete() {

                            }
                        })
            }
        }
    }

    /**
     * Creation always uses the model that carries is_whole_day, whatever its value, and passes
     * type unchanged to postCalenderEntry alongside that model.
     */
    override fun requestForPostEntry(start_time: String, end_time: String, employee_id: Int, category_id: Int, comments: String, is_whole_day: Boolean, type: String) {
        if ((mvpView!! as AbsentOrAvailabilityMvpView).isNetworkAvailable()) {
            (mvpView as AbsentOrAvailabilityMvpView?)?.showLoadingDialog()
            val model = AbsenceOrAvailabiltyModel()
            model.start_time = start_time
            model.end_time = end_time
            model.employee_id = employee_id
            model.category_id = category_id
            model.comments = comments
            model.is_whole_day = is_whole_day
            // Uses the same IO and main-thread scheduling as the update calls, so view callbacks
            // run on the UI thread.
            apiService.postCalenderEntry(type, model)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<AbsenceOrAvailabiltyModel> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // The created entry is handed to getEntryResult, the same callback the
                        // update paths use, so the view handles both responses alike.
                        override fun onNext(entryList: AbsenceOrAvailabiltyModel) {
                            (mvpView as AbsentOrAvailabilityMvpView?)?.getEntryResult(entryList)
                            (mvpView as AbsentOrAvailabilityMvpView?)?.dismissLoadingDialog()
                        }

                        // Error handling matches the other requests, so a failed post leaves no
                        // dialog open and shows a single toast.
                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            val view = mvpView as AbsentOrAvailabilityMvpView?
                            if (view != null) {
                                view.dismissLoadingDialog()
                                view.showToast(
                                        if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true)
                                            (mvpView as AbsentOrAvailabilityMvpView?)?.getResourceText(R.string.waiting_for_network)!!
                                        else getErrorMessageFromObject(e))
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }
    }

    /**
     * Fetches the categories for type and shows them in the view; no request model is built
     * because only type is sent.
     */
    override fun requestForGetEntryCategoryList(type: String) {
        if ((mvpView!! as AbsentOrAvailabilityMvpView).isNetworkAvailable()) {
            (mvpView as AbsentOrAvailabilityMvpView?)?.showLoadingDialog()
            apiService.getCalenderEntryCategoryList(type)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<List<CalenderEntryCategory>> {
                        override fun onSubscribe(d: Disposable) {

                        }

                        // The list is passed to showCategoryList as received, so an empty list
                        // still reaches the view before the dialog is dismissed.
                        override fun onNext(entryList: List<CalenderEntryCategory>) {
                            (mvpView as AbsentOrAvailabilityMvpView?)?.showCategoryList(entryList)
                            (mvpView as AbsentOrAvailabilityMvpView?)?.dismissLoadingDialog()
                        }

                        // A failed fetch never calls showCategoryList, so the view keeps whatever
                        // categories it was showing before.
                        override fun onError(e: Throwable) {
                            Logger.e(e.message)
                            val view = mvpView as AbsentOrAvailabilityMvpView?
                            if (view != null) {
                                view.dismissLoadingDialog()
                                view.showToast(
                                        if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true)
                                            (mvpView as AbsentOrAvailabilityMvpView?)?.getResourceText(R.string.waiting_for_network)!!
                                        else getErrorMessageFromObject(e))
                            }
                        }

                        override fun onComplete() {

                        }
                    })
        }

    }


}
