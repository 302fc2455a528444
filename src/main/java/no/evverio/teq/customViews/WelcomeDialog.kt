/*
 * Greets the user in a dialog whose icon, title and vehicle name come from the fragment arguments
 * "icon_id", "title" and "bus_name". Each private getter reads one key inside try/catch, logs any
 * exception and returns a fallback. With no vehicle name, two message lines are hidden and a
 * no-vehicle-assigned string is shown instead. The bus log button opens the bus log list in the
 * home container, then dismisses the dialog.
 */
package no.evverio.teq.customViews

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.orhanobut.logger.Logger

import de.hdodenhof.circleimageview.CircleImageView

import me.grantland.widget.AutofitTextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.features.busLog.BusLogListFragment

import org.jetbrains.anko.sdk25.coroutines.onClick

class WelcomeDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window = dialog?.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<CircleImageView>(R.id.iv_welcome_dialog).setImageResource(getIconId())
        requireView().findViewById<TextView>(R.id.tv_welcome_doalog_title).text = getTitle()

        // An empty name selects the no-vehicle layout; this includes the empty fallback from a
        // missing key.
        if (getBusName().isNotEmpty()) {
            requireView().findViewById<AutofitTextView>(R.id.tv_bus_name).text = getBusName()
        } else {
            requireView().findViewById<TextView>(R.id.tv_welcome_message_1).visibility = View.GONE
            requireView().findViewById<AutofitTextView>(R.id.tv_welcome_message_2).visibility = View.GONE
            requireView().findViewById<AutofitTextView>(R.id.tv_bus_name).text = this.activity!!.resources.getString(R.string.message_no_vehicle_assigned)
        }

        requireView().findViewById<Button>(R.id.tv_welcome_dialog_close).onClick {
            dismiss()
        }

        // Shows the bus log list in the home screen.
        requireView().findViewById<Button>(R.id.tv_welcome_dialog_bus_log).onClick {
            (activity as BaseActivity).setActionBarTitle(getString(R.string.bus_log))
            // replace swaps out whatever fragment is in the home container. The cast above throws
            // unless the host is a BaseActivity.
            activity!!.supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, BusLogListFragment()).commit()
            dismiss()
        }
    }

    private fun getIconId(): Int {
        return try {
            // getInt returns 0 for a missing key instead of throwing, so the drawable fallback
            // applies only when arguments is null.
            val icon = arguments!!.getInt("icon_id")
            icon
        } catch (e: Exception) {
            Logger.e("Error:  ${e.message}")
            R.drawable.ic_morning
        }
    }
    private fun getBusName(): String {
        return try {
            // The second !! makes a missing or null "bus_name" throw, and the catch turns that
            // into an empty string.
            val bsName = arguments!!.getString("bus_name")!!
            bsName
        } catch (e: Exception) {
            Logger.e("get bus name error:  ${e.message}")
            ""
        }
    }

    private fun getTitle(): String {
        return try {
            // As with the bus name, a missing or null title ends in the catch and yields an empty
            // string.
            val title = arguments!!.getString("title")!!
            title
        } catch (e: Exception) {
            Logger.e("get bus name error:  ${e.message}")
            ""
        }
    }
}
