/*
 * Lists the callbacks the home presenter makes on its screen: navigation badge counts, login after
 * clearing history, location updates, update and welcome dialogs, and delivery of trip details
 * together with companies.
 */
package no.evverio.teq.features.home

import java.net.MalformedURLException

import no.evverio.teq.base.MvpView
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CompanyModel

interface HomeActivityMvpView : MvpView {
    fun setNavigationMenuItemNotification(position: Int, notificationCount: Int)
    fun clearAllHistoryAndOpenLoginScreen()
    fun startLocationUpdateService()
    fun showUpdateDialog(isMajor: Boolean)
    fun showWelcomePopUp(vechileName: String)
    fun showEmployeIdNotMatchedMessage()
    @Throws(MalformedURLException::class)
    fun handleTripDetailsData(tripDetails: AssignmentDetailsModel, companyList: List<CompanyModel>)
}
