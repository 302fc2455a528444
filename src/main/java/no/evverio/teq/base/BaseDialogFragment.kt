/*
 * Gives dialog fragments the shared MvpView behaviour, running each view callback through the host
 * activity. The Dagger component is built lazily from the host BaseActivity's component on first
 * access. A non-cancelable loading dialog is created in onCreate, so loading show and dismiss
 * calls must come after onCreate.
 */
package no.evverio.teq.base

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.orhanobut.logger.Logger

import dmax.dialog.SpotsDialog

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.customViews.WarningDialog
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.injection.components.DaggerFragmentComponent
import no.evverio.teq.injection.components.FragmentComponent
import no.evverio.teq.injection.modules.FragmentModule
import no.evverio.teq.injection.modules.NetworkModule

/**
 * Base Dialog Fragment.
 */
open class BaseDialogFragment : DialogFragment(), MvpView {

    /**
     * Built only on first access, so the fragment must then be attached to an activity that
     * BaseActivity.get accepts; with no activity the `!!` throws.
     */
    val fragmentComponent: FragmentComponent by lazy {
        DaggerFragmentComponent
            .builder()
            .fragmentModule(FragmentModule(this))
            .networkModule(NetworkModule())
            .activityComponent(BaseActivity.get(activity!!).activityComponent)
            .build()
    }

    /**
     * Delegates.notNull throws IllegalStateException if this is read before onCreate assigns it.
     */
    var alertDialog: AlertDialog by Delegates.notNull()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alertDialog = SpotsDialog(activity, R.style.LoadingDialog)
        // The user cannot close it with back, so only dismissLoadingDialog hides it.
        alertDialog.setCancelable(false)
    }

    override fun isNetworkAvailable(): Boolean {
        val activeNetwork =
            (activity ?: throw NullPointerException()).getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = activeNetwork.activeNetworkInfo
        // A null activeNetworkInfo means there is no default network, which gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }

    override fun showLoadingDialog() {
        if (!alertDialog.isShowing) {
            alertDialog.show()
        }
    }

    override fun dismissLoadingDialog() {
        if (alertDialog.isShowing) {
            alertDialog.dismiss()
        }
    }

    override fun showWarningDialog(title: String, message: String) {
        val warningDialog = WarningDialog.Builder()
            .setTitle(title)
            .setMessage(message)
            .build()
        warningDialog.show(
            (activity ?: throw NullPointerException()).supportFragmentManager,
            "warning-dialog"
        )
    }

    override fun getResourceText(id: Int): String {
        // Any failure, including the NullPointerException from a detached fragment, is logged and
        // turned into an empty string.
        return try {
            (activity ?: throw NullPointerException())
                .getString(id)
        } catch (e: Exception) {
            Logger.e(e.message)
            ""
        }
    }

    override fun redirectToLogin() {
        val i = Intent(activity ?: throw NullPointerException(), LoginActivity::class.java)
        // These flags clear the back stack, so login becomes the only activity in a new task.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(i)
    }

    override fun showToast(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

    override fun showErrorMessage(message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }
}
