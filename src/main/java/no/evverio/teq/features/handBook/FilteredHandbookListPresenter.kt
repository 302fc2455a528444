/*
 * Fetches filtered handbook pages from ApiService and hands each result to the attached view. Both
 * entry points follow the same path: check the network, show the loading dialog, then run the
 * request on the IO scheduler. Results are delivered on the Android main thread, where the dialog
 * is dismissed and the model is passed on. They differ only in the view callback: getFilteredList
 * calls showHandbookData and LoadMore calls loadMoreHandbookData.
 */
package no.evverio.teq.features.handBook

import com.orhanobut.logger.Logger
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.HandbookModel
import no.evverio.teq.networkIO.ApiService

class FilteredHandbookListPresenter<V : FilteredHandbookListMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), FilteredHandbookListMvpPresenter {

    override fun getFilteredList(keyword: String, index: Int) {
        // The !! throws if no view is attached. With no network the method returns before any
        // dialog is shown.
        if (!mvpView!!.isNetworkAvailable())
            return
        mvpView?.showLoadingDialog()
        apiService.getHandbookFilteredList(keyword, index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<HandbookModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    // Each emitted model closes the dialog before reaching the view, so the UI is
                    // not blocked while it renders.
                    override fun onNext(t: HandbookModel) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.showHandbookData(t)
                    }

                    // Errors are only logged and the dialog closed, so the view receives no data
                    // for this request.
                    override fun onError(e: Throwable) {
                        Logger.d(e.message)
                        mvpView?.dismissLoadingDialog()
                    }

                })
    }

    /**
     * Uses the same request as getFilteredList but hands the result to loadMoreHandbookData.
     */
    fun LoadMore(keyword: String, index: Int) {
        if (!mvpView!!.isNetworkAvailable())
            return
        mvpView?.showLoadingDialog()
        apiService.getHandbookFilteredList(keyword, index)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<HandbookModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: HandbookModel) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.loadMoreHandbookData(t)
                    }

                    override fun onError(e: Throwable) {
                        Logger.d(e.message)
                        mvpView?.dismissLoadingDialog()
                    }

                })
    }
}
