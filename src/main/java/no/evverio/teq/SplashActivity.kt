package no.evverio.teq

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.firebase.dynamiclinks.ktx.dynamicLinks
import com.google.firebase.ktx.Firebase
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import no.evverio.teq.base.BaseActivity
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.models.AlarmNotificationModel
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.PersistData
import no.evverio.teq.utils.SHARE_PREF_FILE_NAME
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getIsAgreed
import no.evverio.teq.utils.setAlarmNotificationModel
import no.evverio.teq.utils.setIsAgreed
import no.evverio.teq.utils.setUserCurrentLat
import no.evverio.teq.utils.setUserCurrentLng
import no.evverio.teq.utils.clearSharedPreference
import no.evverio.teq.utils.getUserSession

/**
 * This class is initial entry activity of the application.
 * After configured splash delay it redirects to either LoginActivity or HomeActivity
 */
class SplashActivity : BaseActivity() {
    // Splash screen timer in seconds
    private val WAITING_TIME = 3
    /**
     * Subscribed to the splash timer in onResume; disposed in onPause and in onComplete.
     */
    var observer: DisposableObserver<Long>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //Not on the home screen yet
        AppHelper.isHomeScreen = false
        //Stores the alarm notification payload, if the activity was started with one
        try {
            // Throws when the activity was started without extras or without "data_message"; the
            // catch below then skips storing, so any previously stored alarm model stays as it
            // was.
            Logger.d(intent.extras!!.get("data_message").toString())
            val alarmNotificationPayload: AlarmNotificationModel =
                Gson().fromJson(
                    intent.extras!!.get("data_message").toString(),
                    AlarmNotificationModel::class.java
                )
           val alarmTitle = alarmNotificationPayload.alarmComment
            // showAlarm is set only for a non-empty comment; a null comment throws here and
            // nothing is stored.
            if (alarmTitle!!.isNotEmpty()) {
                alarmNotificationPayload.showAlarm = true
            }
            val alarmNotificationPayloadResponse: String = Gson().toJson(alarmNotificationPayload)
            setAlarmNotificationModel(alarmNotificationPayloadResponse)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //Shared preference file name per build flavor
        if (BuildConfig.FLAVOR == "flavor_qa") {
            // Must run before any preference read or write below so they use the flavor's file;
            // other flavors keep the default file name.
            SHARE_PREF_FILE_NAME = "teq_driver_qa_share_pref"
        } else if (BuildConfig.FLAVOR == "flavor_test") {
            SHARE_PREF_FILE_NAME = "teq_driver_test_share_pref"
        } else if (BuildConfig.FLAVOR == "flavor_stag") {
            SHARE_PREF_FILE_NAME = "teq_driver_stag_share_pref"
        }
        setContentView(R.layout.activity_splash)

        /**
         * Added default latitude & longitude if GPS is not found in mobile
         */
        if (PersistData.getStringData(context, AppHelper.gpsLastLat).isEmpty()) {
            // Only the latitude is checked; when it is missing, both coordinates and the current
            // position get the defaults.
            PersistData.setStringData(context, AppHelper.gpsLastLat, AppHelper.defaultLat)
            PersistData.setStringData(context, AppHelper.gpsLastLng, AppHelper.defaultLng)
            setUserCurrentLat(AppHelper.defaultLat)
            setUserCurrentLng(AppHelper.defaultLng)
        }
    }

    /**
     * Function to open LoginActivity
     */
    fun openLoginActivity(data: Uri?) {
        val mIntent = Intent(this@SplashActivity, LoginActivity::class.java)
        // Clears the task so Back from login cannot return to the splash screen.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK)
        // The deep link is passed on so login can handle it; null leaves the intent without data.
        mIntent.data = data
        startActivity(mIntent)
        finish()
    }

    /**
     * Function to open HomeActivity
     */
    fun openHomeActivity(data: Uri?) {
        val mIntent = Intent(this@SplashActivity, HomeActivity::class.java)
        mIntent.putExtra(AppHelper.MENU_POSTION_KEY, 0)
        mIntent.putExtra(AppHelper.DISABLE_POP_UP_KEY, false)
        mIntent.putExtra(AppHelper.DISABLE_SERVICE_KEY, false)
        if (data!=null) {
            mIntent.data = data
        }
        startActivity(mIntent)
        finish()
    }

    /**
     * Opens LoginActivity or HomeActivity depending on the stored session
     */
    private fun openNextScreen(data: Uri?) {
        val session = getUserSession()
        if (session.token.isEmpty() || session.databaseName.isEmpty()) {
            //Keeping the agreement flag while the shared preferences are cleared
            val isAgreed = getIsAgreed()
            clearSharedPreference()
            setIsAgreed(isAgreed)
            openLoginActivity(data)
        } else {
            openHomeActivity(data)
        }
    }

    /**
     * Disposes the splash timer when the activity is paused
     */
    override fun onPause() {
        // Stops the pending redirect while the activity is in the background.
        if (!observer!!.isDisposed) {
            observer!!.dispose()
        }
        super.onPause()
    }

    /**
     * Starts the splash timer when the activity is resumed
     */
    override fun onResume() {
        super.onResume()
        // Receives one tick after WAITING_TIME seconds and routes to login or home. A new
        // observer on every resume: a disposed one never receives the tick again.
        observer = object : DisposableObserver<Long>() {
            override fun onNext(t: Long) {
                val session = getUserSession()
                // Non-null data means the activity was opened from a link, which is resolved
                // through Firebase Dynamic Links before routing.
                val title = intent.data

                // Checked database name & token in Shared_Preference if not available redirects to LoginActivity
                // Else redirects to HomeActivity
                if (title!=null) {
                    Firebase.dynamicLinks
                        .getDynamicLink(intent)
                        .addOnSuccessListener(this@SplashActivity) { pendingDynamicLinkData ->
                            if (pendingDynamicLinkData != null) {
                                val deepLink = pendingDynamicLinkData.link
                                // A session missing either the token or the database name counts
                                // as logged out.
                                if (session.token.isEmpty() || session.databaseName.isEmpty()) {
                                    //Keeping the agreement flag while the shared preferences are cleared
                                    val isAgreed = getIsAgreed()
                                    // The agreement flag is read before and written back after the
                                    // clear, so the user is not asked to agree again.
                                    clearSharedPreference()
                                    setIsAgreed(isAgreed)
                                    openLoginActivity(deepLink)
                                } else {
                                    openHomeActivity(deepLink)
                                }
                            } else {
                                openNextScreen(title)
                            }
                        }
                        .addOnFailureListener(this@SplashActivity) { openNextScreen(title) }
                } else {
                    if (session.token.isEmpty() || session.databaseName.isEmpty()) {
                        //Keeping the agreement flag while the shared preferences are cleared
                        val isAgreed = getIsAgreed()
                        clearSharedPreference()
                        setIsAgreed(isAgreed)
                        openLoginActivity(null)
                    } else {
                        openHomeActivity(null)
                    }
                }
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
                // Runs after the single timer tick.
                if (!observer!!.isDisposed) {
                    observer!!.dispose()
                }
            }
        }
        // Restarts the full WAITING_TIME (3 s) wait on every resume.
        Observable.timer(WAITING_TIME.toLong(), TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer!!)
    }
}
