/*
 * Handles Firebase messaging token refreshes by only logging them; the new token is not stored.
 */
package no.evverio.teq.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.orhanobut.logger.Logger

class FCMDeviceTokenService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        Logger.d("Refresh Token received")
    }

}
