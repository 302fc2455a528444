/*
 * Drives the login screen by loading the company list, checking the typed input and signing in
 * against the chosen company's database through the API. The returned session is then handed to
 * the view for Firebase authentication. Network calls run on the IO scheduler and report back on
 * the Android main thread. mvpView is nullable, so most view calls are safe calls. The company
 * list fetched by getCompanyList is the shared state: requestForLogin refuses to proceed while it
 * is empty and indexes it by picker position.
 */
package no.evverio.teq.features.login

import com.google.firebase.firestore.FirebaseFirestore
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import no.evverio.teq.R
import no.evverio.teq.base.BasePresenter
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.models.SessionModel
import no.evverio.teq.networkIO.ApiService
import no.evverio.teq.networkIO.createLoginRequestBody
import no.evverio.teq.networkIO.getErrorMessageFromObject
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.clearSharedPreference
import no.evverio.teq.utils.getIsAgreed
import no.evverio.teq.utils.setIsAgreed
import org.json.JSONException

class LoginPresenter<V: LoginMvpView> @Inject constructor(var apiService: ApiService): BasePresenter<V>(), LoginMvpPresenter<V> {

    /**
     * Filled by getCompanyList with the server's companies plus a placeholder at index 0, and
     * empty until that call succeeds, which isEmptyCompanyList and requestForLogin rely on.
     */
    var companyList: ArrayList<CompanyModel> = arrayListOf()

    @Throws(JSONException::class)
    override fun requestForLogin(username: String, password: String, selectedCompanyPosition: Int) {
        // Checks run in this order; the first failing one shows its toast and stops. An
        // unavailable network returns without a toast from this method.
        when {
            username.isEmpty() -> {
                mvpView?.showToast(mvpView!!.getResourceText(R.string.enter_your_username))
                return
            }
            password.isEmpty() -> {
                mvpView?.showToast(mvpView!!.getResourceText(R.string.enter_your_password))
                return
            }
            companyList.isEmpty() -> {
                mvpView?.showToast(mvpView!!.getResourceText(R.string.select_your_bus_company))
                return
            }
            // Position 0 is the placeholder entry and counts as no selection; e.g. with server
            // companies A and B the list is placeholder, A, B, so position 2 picks B.
            selectedCompanyPosition == 0 -> {
                mvpView?.showToast(mvpView!!.getResourceText(R.string.select_your_bus_company))
                return
            }
            mvpView?.isNetworkAvailable() == false -> return
        }
        val selectedCompanyModel: CompanyModel = companyList[selectedCompanyPosition]
        mvpView?.showLoadingDialog()
        // The request goes to the selected company's dbName, with the username and password built
        // into the request body.
        apiService.getLoginResponse(selectedCompanyModel.dbName, createLoginRequestBody(username, password))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<SessionModel> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    // The password is copied onto the session before the view uses it for Firebase
                    // authentication; the loading dialog is not dismissed on this path.
                    override fun onNext(sessionModel: SessionModel) {
                        sessionModel.password = password
                        mvpView?.requestForFireBaseAuthentication(sessionModel)
                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()
                        // A null message is checked as an empty string; when AppHelper reports no
                        // data the network-waiting text is shown, otherwise the message extracted
                        // from the error.
                        mvpView?.let { view -> view.showToast(if (AppHelper.isDataNotAvailable(e.message ?: "")) view.getResourceText(R.string.waiting_for_network) else e.getErrorMessageFromObject()) }
                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun requestForForgetPassword(email: String) {
        if (!mvpView!!.isNetworkAvailable()) {
            return
        }
        mvpView?.showLoadingDialog()
        // No request is sent; the confirmation is shown after a fixed delay
        Observable.timer(3, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            mvpView?.dismissLoadingDialog()
            mvpView?.showToast("send email to  $email")
        })
    }

    override fun getCompanyList() {
        if (mvpView?.isNetworkAvailable() == false) {
            return
        }

        mvpView?.showLoadingDialog()
        apiService.getCompanyList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<List<CompanyModel>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(companyModels: List<CompanyModel>) {
                        companyList = companyModels as ArrayList<CompanyModel>
                        // Placeholder entry shown first in the company picker
                        val companyModel = CompanyModel()
                        companyModel.name = mvpView!!.getResourceText(R.string.your_bus_company)
                        companyModel.id = -1
                        // Inserting at 0 shifts every server entry up by one, which is why
                        // requestForLogin treats position 0 as unselected.
                        companyList.add(0, companyModel)
                        mvpView?.dismissLoadingDialog()
                        // Names are mapped index by index from companyModels, so the names and
                        // models passed to the view line up.
                        val companyList = (0 until companyModels.size).map { companyModels[it].name }
                        mvpView?.showCompanyList(companyList, companyModels)

                    }

                    override fun onError(e: Throwable) {
                        Logger.e(e.message)
                        mvpView?.dismissLoadingDialog()
                        // Same message choice as login, except the raw error text is shown with an
                        // "Error: " prefix.
                        mvpView?.let { view -> view.showToast(if (AppHelper.isDataNotAvailable(e.message ?: "")) view.getResourceText(R.string.waiting_for_network) else "Error: " + e.message) }
                    }

                    override fun onComplete() {

                    }
                })
    }

    override fun isEmptyCompanyList(): Boolean {
        return companyList.isEmpty()
    }

    override fun logout() {
        // The agreement flag is read before clearing preferences and written back after, so it
        // survives logout while the rest of the stored data is wiped.
        val isAgreed = getIsAgreed()
        clearSharedPreference()
        setIsAgreed(isAgreed)
    }

    fun checkVersion() {
        val cloudVersion = FirebaseFirestore.getInstance().collection("version_details").document("latest")
        // The Firestore read is asynchronous and only its success is handled; a missing
        // version_code_android field leaves the screen unchanged.
        cloudVersion.get().addOnSuccessListener { documentSnapshot ->
            val versionCodeBackend: Long? = documentSnapshot.getLong("version_code_android")
            if (versionCodeBackend != null) {
                println("Version code for qa \$")
                val packageVersion = 2021021101L
                // Only a backend code strictly greater than the built-in code prompts an update,
                // always flagged as major; an equal or lower code does nothing.
                if (versionCodeBackend > packageVersion) {
                    mvpView?.showUpdateDialog(true)
                }
            }
        }
    }
}
