/*
 * Lists the calls a login presenter makes back into its screen: reading input, showing dialogs and
 * companies, and starting Firebase sign-in.
 */
package no.evverio.teq.features.login

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.models.SessionModel

interface LoginMvpView : MvpView {
    fun openHomeScreenWithAllClear()

    fun getUserName(): String

    fun getPassword(): String

    fun getSelectedCompany(): Int

    fun showForgetPasswordDialog()

    fun showCompanyList(companyNameList: List<String>, companyList : List<CompanyModel>)

    /**
     * The presenter's version check always passes true here.
     */
    fun showUpdateDialog(isMajor: Boolean)

    fun requestForFireBaseAuthentication(sessionModel: SessionModel)
}
