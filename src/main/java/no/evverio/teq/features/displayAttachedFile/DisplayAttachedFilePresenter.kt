/*
 * Fetches an attached file for a trip name and sequence number from ApiService. The request runs
 * on the io scheduler and its result is delivered on the main thread to the attached view. A
 * loading dialog is shown before the request and dismissed on both a result and an error. The view
 * must be attached before the call, because it is dereferenced with !!.
 */
package no.evverio.teq.features.displayAttachedFile

import com.orhanobut.logger.Logger

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.AttachedFileModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.utils.AppHelper

/**
 * Presentation logic of [DisplayAttachedFileActivity] written inside this class.
 * Implements methods to request for data from [ApiService].
 *
 */
class DisplayAttachedFilePresenter<V : DisplayAttachedFileMvpView> @Inject constructor(
        var apiService: ApiService)
    : BasePresenter<V>(), DisplayAttachedFileMvpPresenter<V> {

    /*
     *Request for attached file.
     */
    override fun requestForAttachedFile(tripName: String, sequenceNo: Int) {

        // When offline, the method returns without a dialog, request or message.
        if (!mvpView!!.isNetworkAvailable()) return

        mvpView!!.showLoadingDialog()
        apiService.requestForAttachedFile(tripName, sequenceNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<AttachedFileModel> {
                    // Each emitted model closes the dialog and is rendered by the view.
                    override fun onNext(attachedFileModel: AttachedFileModel) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.displayAttachedFile(attachedFileModel)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        // The view may detach while the request runs, in which case the error is
                        // only logged.
                        mvpView?.let { view ->
                            view.dismissLoadingDialog()

                            when {
                                // Messages that isDataNotAvailable accepts show the
                                // waiting-for-network text; any other message, including null, is
                                // shown raw, e.g. "Error: null".
                                e.message?.let { AppHelper.isDataNotAvailable(it) } == true -> view.showToast(mvpView?.getResourceText(R.string.waiting_for_network)!!)
                                else -> view.showToast("Error: ${e.message}")
                            }
                        }
                    }

                    // Nothing is needed on completion, because onNext already dismissed the
                    // dialog.
                    override fun onComplete() {}

                    override fun onSubscribe(d: Disposable) {}
                })
    }
}
