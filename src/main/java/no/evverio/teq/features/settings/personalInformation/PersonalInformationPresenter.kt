/*
 * Fetches the signed-in employee's personal information and hands it to the attached view. The
 * request runs on the IO scheduler and the result comes back on the Android main thread. There,
 * the loading dialog is dismissed before the view is either filled in or shown an error toast. A
 * view must be attached before the request is made.
 */
package no.evverio.teq.features.settings.personalInformation

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.UserPersonalInformationModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.HTTP_ERROR_CODE_UNAUTHORIZED
import no.evverio.teq.networkIO.getErrorCode
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.getUserSession

class PersonalInformationPresenter<V : PersonalInformationMvpView> @Inject constructor(var apiService: ApiService) : BasePresenter<V>(), PersonalInformationMvpPresenter<V> {

    override fun requestForPersonalInformation() {
        // Without a network, nothing is requested and no loading dialog appears. mvpView must be
        // non-null here, or this line throws.
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()

        // The employee id comes from the stored user session, not from the view.
        apiService.getPersonalInformation(getUserSession().employeeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<UserPersonalInformationModel> {
                    override fun onComplete() {
                    }

                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onNext(t: UserPersonalInformationModel) {
                        mvpView?.dismissLoadingDialog()
                        mvpView?.setPersonalInformation(t)
                    }

                    override fun onError(e: Throwable) {
                        mvpView?.dismissLoadingDialog()
                        // A message flagged as missing data becomes the waiting-for-network text.
                        // Any other error uses the message extracted from the throwable.
                        val msg = if (AppHelper.isDataNotAvailable(e.message ?: ""))
                            mvpView?.getResourceText(R.string.waiting_for_network) ?: throw NullPointerException()
                        else
                            getErrorMessageFromObject(e)

                        mvpView?.showToast(msg)

                        // An unauthorized response also sends the user back to login, after the
                        // toast is shown.
                        if (getErrorCode(e) == HTTP_ERROR_CODE_UNAUTHORIZED) {
                            mvpView?.redirectToLogin()
                        }
                    }
                })

    }
}
