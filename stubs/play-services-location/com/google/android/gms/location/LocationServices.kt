// Stand-in for Google Play services location's LocationServices: its clients hand on to Android's LocationManager.
package com.google.android.gms.location

import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.IAccountAccessor
import java.io.FileDescriptor
import java.io.PrintWriter

/**
 * Clients here come straight from the context with no Google Play services behind them, unlike
 * LocationServices, whose clients work through Play services.
 */
object LocationServices {

    /** For GoogleApiClient.Builder.addApi: a client that needs no service, so it connects at once. */
    @JvmField
    val API = Api("LocationServices.API", object : Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {
        override fun buildClient(
            context: Context, looper: Looper, settings: ClientSettings, options: Api.ApiOptions.NoOptions?,
            callbacks: GoogleApiClient.ConnectionCallbacks, failedListener: GoogleApiClient.OnConnectionFailedListener
        ): Api.Client = LocalClient()
    }, Api.ClientKey())

    @JvmStatic
    fun getFusedLocationProviderClient(context: Context) = FusedLocationProviderClient(context)

    @JvmStatic
    fun getSettingsClient(context: Context) = SettingsClient(context)

    private class LocalClient : Api.Client {
        private var connected = false
        override fun connect(callbacks: BaseGmsClient.ConnectionProgressReportCallbacks) {
            connected = true
            callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS)
        }
        override fun disconnect() {
            connected = false
        }
        override fun isConnected() = connected
        override fun isConnecting() = false
        override fun getRemoteService(accessor: IAccountAccessor?, scopes: Set<Scope>?) {}
        override fun requiresSignIn() = false
        override fun onUserSignOut(callbacks: BaseGmsClient.SignOutCallbacks) = callbacks.onSignOutComplete()
        override fun requiresAccount() = false
        // False here, while the real location client does require Google Play services.
        override fun requiresGooglePlayServices() = false
        override fun providesSignIn() = false
        override fun getSignInIntent(): Intent? = null
        override fun dump(prefix: String?, fd: FileDescriptor?, writer: PrintWriter?, args: Array<String>?) {}
        override fun getServiceBrokerBinder(): IBinder? = null
        override fun getRequiredFeatures(): Array<Feature> = emptyArray()
        override fun getEndpointPackageName(): String = "android"
        override fun getMinApkVersion() = 0
        override fun getAvailableFeatures(): Array<Feature> = emptyArray()
    }
}
