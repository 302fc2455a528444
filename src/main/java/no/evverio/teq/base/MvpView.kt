/*
 * Screen callbacks that presenters call on a view: loading dialogs, toasts, warnings, string
 * lookup, connectivity and the login redirect.
 */
package no.evverio.teq.base

interface MvpView {

    fun isNetworkAvailable(): Boolean

    fun showLoadingDialog()

    fun dismissLoadingDialog()

    fun showToast(message: String)

    fun showErrorMessage(message: String)

    fun showWarningDialog(title: String, message: String)

    fun getResourceText(id: Int): String

    fun redirectToLogin()
}
