/*
 * Declares the login actions a presenter offers its view: sign-in against a chosen company,
 * password reset, company loading and logout.
 */
package no.evverio.teq.features.login

import no.evverio.teq.base.MvpPresenter
import org.json.JSONException

interface LoginMvpPresenter<V: LoginMvpView>: MvpPresenter<V> {

    @Throws(JSONException::class)
    fun requestForLogin(username: String, password: String, selectedCompanyPosition: Int)

    fun requestForForgetPassword(email: String)

    fun getCompanyList()

    fun isEmptyCompanyList() : Boolean

    fun logout()

}
