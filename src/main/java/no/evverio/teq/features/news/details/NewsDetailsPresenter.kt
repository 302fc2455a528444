/*
 * Loads news details, the viewer list and favorite updates through the API service and passes each
 * result to the attached view. All three methods follow one flow: check the network, show a
 * loading dialog, run the request on an IO thread, then handle the callbacks on the main thread.
 * On success the view gets the data and the dialog is dismissed. On error the dialog is dismissed
 * and a toast shows a message.
 */
package no.evverio.teq.features.news.details

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.NewsDetailsModel
import no.evverio.teq.models.response.NewsFavoriteResponse
import no.evverio.teq.models.response.NewsViewerResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

/**
 * The injected ApiService is the only data source for all three requests.
 */
class NewsDetailsPresenter<V : NewsDetailsMvpView> @Inject constructor(var apiService: ApiService)
    : BasePresenter<V>(), NewsDetailsMvpPresenter<V> {

    override fun requestForNewsDetails(newsId: Int, tab: String) {
        // When offline, the method returns before the loading dialog is shown, so no request is
        // made. mvpView is dereferenced with !!, so a view must be attached when this is called.
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView?.showLoadingDialog()


        // subscribeOn runs the network call on an IO thread, and observeOn delivers every callback
        // on the main thread, so the view calls below touch the UI safely.
        apiService.getNewsDetails(newsId, tab)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NewsDetailsModel> {

                    override fun onSubscribe(d: Disposable) {}

                    // onSubscribe and onComplete do nothing, so the dialog is closed only here,
                    // after the data is shown, or in onError.
                    override fun onNext(newsDetails: NewsDetailsModel) {
                        mvpView?.showDetailsData(newsDetails)
                        mvpView?.dismissLoadingDialog()

                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()

                        // A null message becomes an empty string. If the helper classifies the
                        // message as data-unavailable, the waiting-for-network text is shown;
                        // otherwise the message is extracted from the error object.
                        val errorValue = if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(errorValue)
                    }

                    override fun onComplete() {}
                })

    }

    /**
     * This follows the same flow as the details request, for one news item's viewer list.
     */
    override fun requestForViewserList(newsId: Int) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView?.showLoadingDialog()


        apiService.getNewsViewerList(newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NewsViewerResponse> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(newsViewer: NewsViewerResponse) {
                        mvpView?.showViewerData(newsViewer)
                        mvpView?.dismissLoadingDialog()

                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()

                        val errorValue = if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(errorValue)
                    }

                    override fun onComplete() {}
                })

    }

    /**
     * This follows the same flow: it sends makeFavorites for this id and passes the returned
     * status to showFavoriteStatus.
     */
    override fun requestForUpdateFavorite(newsId: Int) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }

        mvpView?.showLoadingDialog()

        apiService.makeFavorites(newsId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NewsFavoriteResponse> {

                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(newsDetails: NewsFavoriteResponse) {
                        mvpView?.showFavoriteStatus(newsDetails)
                        mvpView?.dismissLoadingDialog()

                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()

                        val errorValue = if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            getErrorMessageFromObject(e)
                        }
                        mvpView?.showToast(errorValue)
                    }

                    override fun onComplete() {}
                })

    }

}
