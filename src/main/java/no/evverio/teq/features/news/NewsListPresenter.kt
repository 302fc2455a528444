/*
 * Loads one page of news from ApiService and reports it to the attached view. The request runs on
 * an IO thread and its callbacks on the main thread, where success passes the response to the view
 * and failure shows a toast; both then hide the loading dialog and the refresh indicator. A view
 * must be attached before getNewsList is called.
 */
package no.evverio.teq.features.news

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.response.NewsListResponse
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper

class NewsListPresenter<V : NewsListMvpView>  @Inject constructor(private val apiService: ApiService) : BasePresenter<V>(), NewsListMvpPresenter<V> {

    override fun getNewsList(tab: String, page: Int, size: Int) {
        // Without a network no request is made and no loading dialog appears; only the refresh
        // indicator is stopped.
        if (!mvpView!!.isNetworkAvailable()) {
            mvpView!!.dismissRefreshLayout()
            return
        }

        mvpView?.showLoadingDialog()

        apiService.getNewsList(tab, page, size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<NewsListResponse> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(newsListResponse: NewsListResponse) {
                        // The response is handed over before the dialog and indicator are hidden.
                        mvpView?.initNewsResponse(newsListResponse)
                        mvpView?.dismissLoadingDialog()
                        mvpView?.dismissRefreshLayout()
                    }

                    override fun onError(e: Throwable) {

                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()
                        mvpView?.dismissRefreshLayout()
                        // Errors that AppHelper treats as missing data show the
                        // waiting-for-network text, and others show the message parsed from the
                        // error. An error without a message is checked as an empty message.
                        val message = if (AppHelper.isDataNotAvailable(e.message ?: "")) {
                            mvpView?.getResourceText(R.string.waiting_for_network)!!
                        } else {
                            e.getErrorMessageFromObject()
                        }
                        mvpView?.showToast(message)
                    }

                    override fun onComplete() {

                    }
                })
    }

}
