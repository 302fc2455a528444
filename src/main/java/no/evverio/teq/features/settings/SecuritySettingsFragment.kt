/*
 * Shows read-only security details: the device identifier from the hosting activity, the vehicle
 * name, an app version label and the company name from the user session. Every field is filled
 * once, right after the view is created.
 */
package no.evverio.teq.features.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.base.BaseFragment
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.utils.getUserSession

class SecuritySettingsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_security, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The hosting activity must be a BaseActivity, or the cast throws. activity!! also
        // requires the fragment to be attached.
        val deviceUUID = (activity!! as BaseActivity).getDeviceUUID()
        requireView().findViewById<TextView>(R.id.tv_device_secure_number).text = deviceUUID
        requireView().findViewById<TextView>(R.id.tv_vehicle_name).text = myVehicleName
        requireView().findViewById<TextView>(R.id.tv_app_version).text = "3.2.2.3"
        requireView().findViewById<TextView>(R.id.tv_company_name).text = getUserSession().companyName
    }
}
