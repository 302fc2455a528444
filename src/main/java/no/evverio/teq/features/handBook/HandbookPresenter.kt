/*
 * Loads handbook data from ApiService on the IO scheduler and hands the results to the attached
 * view on the Android main thread. Both requests follow the same path. If the network is
 * unavailable they return at once; otherwise they show a loading dialog, subscribe, and on success
 * dismiss the loaders and push the data to the view. On error they pick a message, show it as a
 * toast, and send the user to login when the error code is unauthorized. A view must be attached
 * before either request is made, since mvpView!! throws otherwise.
 */
package no.evverio.teq.features.handBook

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.HandbookCategoryModel
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.networkIO.getOperationErrorMessage
import no.evverio.teq.utils.AppHelper

class HandbookPresenter <V : HandbookMvpView> @Inject constructor(var apiService: ApiService):
        BasePresenter<V>(), HandbookMvpPresenter<V> {


    override fun requestForCategoryList() {

        // When offline, the request returns silently without showing a loader or a message.
        if (!mvpView!!.isNetworkAvailable())
            return

        mvpView?.showLoadingDialog()

        apiService.getHandBookCategory()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<HandbookCategoryModel>>{
                    override fun onSubscribe(d: Disposable) {
                    }

                    // The list is handed to the view before the loading dialog is dismissed.
                    override fun onNext(t: List<HandbookCategoryModel>) {
                        mvpView?.showHandBookCategoryList(t)
                        mvpView?.dismissLoadingDialog()
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        // The error message is checked with AppHelper.isDataNotAvailable; if it
                        // matches, the waiting_for_network text is shown, otherwise
                        // getOperationErrorMessage(e) is used. A null message falls to the else
                        // branch, because null == true is false.
                        val showMsg = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                            // If mvpView is null by this point, or the text is null, the elvis
                            // throws NullPointerException from inside onError.
                            mvpView?.getResourceText(R.string.waiting_for_network)
                                    ?: throw NullPointerException()
                        } else {
                            getOperationErrorMessage(e)
                        }

                        mvpView?.showToast(showMsg)

                        // If the response is unauthorised send the user to login screen
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                            mvpView?.redirectToLogin()
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

    /**
     * The id is passed unchanged to getHandBookDetails; the result goes to showHandbookData, which
     * rebuilds both of the fragment's lists.
     */
    override fun requestForPost(handBookId: Int) {
        if (!mvpView!!.isNetworkAvailable())
            return

        mvpView?.showLoadingDialog()

        apiService.getHandBookDetails(handBookId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<HandbookModel>{
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: HandbookModel) {
                        // Both the refresh loader and the loading dialog are cleared before the
                        // new data is shown.
                        mvpView?.dismissRefreshLoader()
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showHandbookData(t)

                    }

                    // The error handling matches the category request, except that the refresh
                    // loader is also dismissed.
                    override fun onError(e: Throwable) {
                        mvpView?.dismissRefreshLoader()
                        mvpView?.dismissLoadingDialog()

                        // A null error message selects getOperationErrorMessage, as in the
                        // category request.
                        val showMsg = if (e.message?.let { AppHelper.isDataNotAvailable(it) } == true) {
                            mvpView?.getResourceText(R.string.waiting_for_network)
                                    ?: throw NullPointerException()
                        } else {
                            getOperationErrorMessage(e)
                        }

                        mvpView?.showToast(showMsg)

                        // If the response is unauthorised send the user to login screen
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                            mvpView?.redirectToLogin()
                        }
                    }

                    override fun onComplete() {
                    }
                })
    }

}
