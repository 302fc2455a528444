/*
 * Base fragment that implements the shared MvpView callbacks that presenters use to drive a
 * screen: a loading spinner, toasts, warning dialogs, string lookup, network checks and a redirect
 * to login. Its Dagger component is built lazily from the host activity's component, and the
 * spinner is created in onCreate, so both require the fragment to be attached to an activity
 * before use.
 */
package no.evverio.teq.base

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.orhanobut.logger.Logger
import dmax.dialog.SpotsDialog
import java.util.Calendar
import java.util.Date
import kotlin.properties.Delegates
import no.evverio.teq.R
import no.evverio.teq.customViews.WarningDialog
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.injection.components.DaggerFragmentComponent
import no.evverio.teq.injection.components.FragmentComponent
import no.evverio.teq.injection.modules.FragmentModule
import no.evverio.teq.injection.modules.NetworkModule

open class BaseFragment : Fragment(), MvpView {

    /**
     * Built on first access only; activity!! throws if the fragment is not yet attached, so first
     * access must come after onAttach.
     */
    val fragmentComponent by lazy {
        DaggerFragmentComponent.builder()
            .fragmentModule(FragmentModule(this))
            .networkModule(NetworkModule())
            .activityComponent(BaseActivity.get(activity!!).activityComponent)
            .build()
    }

    /**
     * Set in onCreate; reading it before then throws IllegalStateException from Delegates.notNull.
     */
    var dialog: AlertDialog by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog = SpotsDialog(activity, R.style.LoadingDialog)
        // Non-cancelable, so the back button cannot hide the spinner and only dismissLoadingDialog
        // closes it.
        dialog.setCancelable(false)
    }

    override fun isNetworkAvailable(): Boolean {
        val systemService = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE)
        val cm = systemService as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        // activeNetworkInfo is null when there is no default network, which yields false; a
        // network that is still connecting counts as available.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting
    }

    override fun showLoadingDialog() {
        dialog.show()
    }

    override fun dismissLoadingDialog() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    override fun showToast(message: String) {
        // Empty messages are dropped, including the empty string that getResourceText returns on a
        // failed lookup.
        if (message.isNotEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun showErrorMessage(message: String) {
        showToast(message)
    }

    override fun showWarningDialog(title: String, message: String) {
        val dailogFragment = WarningDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .build()
        // Shown through the host activity's support fragment manager under the tag warning-dialog,
        // so the fragment must be attached.
        dailogFragment.show((activity!!).supportFragmentManager, "warning-dialog")
    }

    override fun getResourceText(id: Int): String {
        // Any failure, such as a missing resource id or a detached fragment making activity!!
        // throw, is logged and turned into an empty string.
        try {
            return activity!!.getString(id)
        } catch (e: Exception) {
            Logger.e(e.message)
            return ""
        }
    }

    fun getTranslatedMonthWithYear(date: Date): String {
        val cal = Calendar.getInstance()
        cal.time = date

        val year = cal.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so a date in March gives 2, which matches Calendar.MARCH
        // and picks the march string; the result is that text, a space, then the year.
        val month = cal.get(Calendar.MONTH)
        var stringMonth = ""

        when (month) {
            Calendar.JANUARY -> stringMonth = getResourceText(R.string.january)
            Calendar.FEBRUARY -> stringMonth = getResourceText(R.string.february)
            Calendar.MARCH -> stringMonth = getResourceText(R.string.march)
            Calendar.APRIL -> stringMonth = getResourceText(R.string.april)
            Calendar.MAY -> stringMonth = getResourceText(R.string.may)
            Calendar.JUNE -> stringMonth = getResourceText(R.string.june)
            Calendar.JULY -> stringMonth = getResourceText(R.string.july)
            Calendar.AUGUST -> stringMonth = getResourceText(R.string.august)
            Calendar.SEPTEMBER -> stringMonth = getResourceText(R.string.september)
            Calendar.OCTOBER -> stringMonth = getResourceText(R.string.october)
            Calendar.NOVEMBER -> stringMonth = getResourceText(R.string.november)
            Calendar.DECEMBER -> stringMonth = getResourceText(R.string.december)
        }
        return "$stringMonth $year"
    }

    override fun redirectToLogin() {
        val loginIntent = Intent(activity!!, LoginActivity::class.java).apply {
            // CLEAR_TASK together with NEW_TASK clears the current task, leaving LoginActivity as
            // its only activity, so Back does not return here.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(loginIntent)
    }


}
