/*
 * Provides a base screen for subclasses: a loading dialog, toasts, warning dialogs, navigation to
 * login or home, and a status banner pinned over the layout. setContentView(Int) wraps the
 * subclass layout in a RelativeLayout and puts a hidden banner TextView over it. Two receivers are
 * registered in onCreate and unregistered in onDestroy, one for connectivity broadcasts and one
 * for location-provider broadcasts. Connectivity changes go through drawLayoutfromNetworkStatus,
 * which shows a waiting banner, polls once a second for up to ten tries, and hands over to
 * checkForGpsMessage once online; GPS changes reach checkForGpsMessage only while online. The
 * banner code reads topView, so setContentView(Int) must run before either receiver's broadcast is
 * handled.
 */
package no.evverio.teq.base

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.orhanobut.logger.Logger

import dmax.dialog.SpotsDialog

import kotlin.properties.Delegates

import no.evverio.teq.R
import no.evverio.teq.customViews.WarningDialog
import no.evverio.teq.features.home.HomeActivity
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.injection.components.ActivityComponent
import no.evverio.teq.injection.components.DaggerActivityComponent
import no.evverio.teq.injection.modules.ActivityModule
import no.evverio.teq.injection.modules.NetworkModule
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.context

@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity(),MvpView {

    /**
     * Status banner, assigned only in setContentView(Int); reading it earlier throws because it is
     * lateinit.
     */
    lateinit var topView: TextView
    lateinit var receiver: ConnectionChangeReceiver
    lateinit var gpsReceiver: GPSBroadCastReceiver
    /**
     * Updated by GPSBroadCastReceiver from AppHelper.isGPSEnabled on each provider-change
     * broadcast.
     */
    @JvmField var hasLocationPermistion: Boolean = false
    /**
     * Assigned in onCreate; dispatchTouchEvent reads it on every touch, so touches cannot arrive
     * before onCreate has run.
     */
    lateinit var mDetector: GestureDetector

    private val permissionList = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CALL_PHONE)

    /**
     * Backed by Delegates.notNull, so reading it before onCreate assigns the SpotsDialog throws
     * IllegalStateException.
     */
    var dialog: AlertDialog by Delegates.notNull()

    companion object {
        // Lets callers write BaseActivity[activity]; the cast throws ClassCastException if the
        // activity does not extend BaseActivity.
        operator fun get(activity: Activity) = activity as BaseActivity
    }

    /**
     * Built once, on first access, from this activity, the application-level component and a new
     * NetworkModule.
     */
    val activityComponent: ActivityComponent by lazy {
        DaggerActivityComponent.builder()
                .activityModule(ActivityModule(this))
                .applicationComponent(MyApplication.get(this).component)
                .networkModule(NetworkModule())
                .build()
    }
    /**
     * Creates the dialog and gesture detector first, then registers both receivers; onDestroy
     * unregisters the same two receivers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dialog = SpotsDialog(this, R.style.LoadingDialog)
        dialog.setCancelable(false)
        mDetector = GestureDetector(context, MyGestureListener())


        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        receiver = ConnectionChangeReceiver()
        registerReceiver(receiver, filter)

        val gpsFilter = IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        gpsFilter.addCategory(Intent.CATEGORY_DEFAULT)
        gpsReceiver = GPSBroadCastReceiver()
        registerReceiver(gpsReceiver, gpsFilter)

        val contentView = findViewById<View>(android.R.id.content) as? ViewGroup
        val mainView = contentView?.getChildAt(0)
        // Only attaches if the content frame already has a child when this runs.
        mainView?.setOnLongClickListener {
            Toast.makeText(context, "Clicked", Toast.LENGTH_SHORT).show()
            true
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {

        // When the detector reports that it consumed the event, the event is not dispatched to the
        // view hierarchy.
        if (mDetector.onTouchEvent(ev)) {

            return true
        }

        return super.dispatchTouchEvent(ev)
    }

    inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * A double tap anywhere on the screen shows the device ID toast; the default return value
         * is passed on.
         */
        override fun onDoubleTap(e: MotionEvent?): Boolean {
            showDeviceId()
            return super.onDoubleTap(e)
        }
    }

    private fun showDeviceId() = Toast.makeText(context, "Device ID: ${getDeviceUUID()}", Toast.LENGTH_LONG).show()


    override fun onDestroy() {
        super.onDestroy()
        // Each receiver registered in onCreate has to be unregistered here; unregistering one that
        // was never registered throws IllegalArgumentException.
        unregisterReceiver(receiver)
        unregisterReceiver(gpsReceiver)
    }


    fun getHasLocationPermistion(): Boolean {
        return hasLocationPermistion
    }

    fun setHasLocationPermistion(hasLocationPermistion: Boolean) {
        this.hasLocationPermistion = hasLocationPermistion
    }

    fun setActionBarTitle(title: String) {
        findViewById<TextView>(R.id.action_bar_title).apply {
            text = title
        }
    }


    fun initSupportActionBar(toolbar: Toolbar) {
        setTitle("")
        setSupportActionBar(toolbar)

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_menu_blue)
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

    }

    /**
     * A missing active network gives false, and a network that is still connecting counts as
     * available.
     */
    override fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
    }

    override fun showLoadingDialog() {
        // The check keeps repeated calls from showing the same dialog twice.
        if (!dialog.isShowing)
            dialog.show()
    }

    override fun dismissLoadingDialog() {
        // Any exception thrown while dismissing is logged and swallowed, so callers never see it.
        try {
            if (dialog.isShowing)
                dialog.dismiss()
        } catch (exception: Exception) {
            Logger.e(exception.message)
        }
    }

    override fun showToast(message: String) {
        // An empty message shows nothing.
        if (message.isNotEmpty())
            Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showWarningDialog(title: String, message: String) {
        val warningDialog = WarningDialog.Builder()
                .setTitle(title)
                .setMessage(message)
                .build()
        warningDialog.show(supportFragmentManager, "warning-dialog")
    }

    /**
     * Returns the Settings.Secure.ANDROID_ID value for this device.
     */
    fun getDeviceUUID(): String = Settings.Secure.getString(applicationContext.contentResolver, Settings.Secure.ANDROID_ID)

    override fun getResourceText(id: Int): String {
        var data = ""

        // If the lookup throws, for example for an unknown id, the exception is logged and the
        // empty string is returned.
        try {
            data = resources.getString(id)
        } catch (e: Exception) {
            Logger.e(e.message)
        }
        return data
    }

    override fun redirectToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK together with CLEAR_TASK clears the current task, so the login screen becomes
        // its only activity and Back cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.startActivity(intent)
    }

    /**
     * Returns an empty string for minutes outside the listed ranges: 15 and below, and 518400 or
     * more. Otherwise the value is divided down, e.g. 150 gives 150
     * / 60 = 2 hours, 3000 gives 3000 / 1440 = 2 days, and 100000 gives 100000 / 43200 = 2 months.
     */
    fun getTimeStringFromMinutes(minutes: Int): String {

        var timeString = ""

        when {
            minutes in 16..59 ->
                timeString = if (minutes > 1) {
                    "$minutes ${getString(R.string.minutes)}"
                } else {
                    "$minutes ${getString(R.string.minute)}"
                }

            minutes in 60..1439 -> {
                // Integer division truncates, so 1439 minutes gives 1439 / 60 = 23 hours.
                val hours = minutes / 60

                timeString = if (hours > 1) {
                    "$hours ${getString(R.string.hours)}"
                } else {
                    "$hours ${getString(R.string.hours)}"
                }
            }

            minutes in 1440..43199 -> {
                // 1440 minutes gives 1440 / 1440 = 1, so the singular day string is used.
                val days = minutes / 1440

                timeString = if (days > 1) {
                    "$days ${getString(R.string.days)}"
                } else {
                    "$days ${getString(R.string.day)}"
                }
            }

            minutes in 43200..518399 -> {
                val months = minutes / 43200

                timeString = if (months > 1) {
                    "$months ${getString(R.string.months)}"
                } else {
                    "$months ${getString(R.string.month)}"
                }
            }
        }

        return timeString
    }

    override fun setContentView(layoutResID: Int) {
        // The inflated layout is added first and the banner second, so the banner is drawn over
        // the top of the layout.
        val mainView = RelativeLayout(this)
        mainView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)

        topView = TextView(this)
        topView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        topView.visibility = View.GONE
        topView.gravity = Gravity.CENTER_HORIZONTAL
        topView.setTextColor(resources.getColor(R.color.white))

        // The home screen gets a larger top padding for the status bar
        val paddding: Float = resources.getDimension(R.dimen.size_30dp)

        if (AppHelper.isHomeScreen)
            topView.setPadding(10, paddding.toInt(), 10, 15)
        else
            topView.setPadding(10, 15, 10, 15)

        topView.setBackgroundColor(resources.getColor(R.color.green))

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing mainView as parent with attach false lets the layout's root params resolve
        // against the RelativeLayout before it is added below.
        val view = inflater.inflate(layoutResID, mainView, false)

        mainView.addView(view)
        mainView.addView(topView)

        super.setContentView(mainView)

    }


    @SuppressLint("ClickableViewAccessibility")
    fun drawLayoutfromNetworkStatus() {


        // When offline, the orange banner is shown right away and a checker runs every 1000 ms.
        // After the 10th failed check (pos reaches 10, about 10 s) it stops without rescheduling.
        // The next connectivity broadcast starts a new round.
        if (!isNetworkAvailable()) {

            checkStatus(false)

            var pos = 0
            val handler = Handler()
            val checker = object : Runnable {
                override fun run() {

                    if (isNetworkAvailable()) {

                        // Once online, pending checks are cancelled and the flow goes on to the
                        // GPS state, so a green banner only appears when both are available.
                        handler.removeCallbacksAndMessages(null)
                        if (isLocationEnabled(context))
                            checkStatus(true)
                        else
                            checkForGpsMessage()
                    } else {
                        pos++
                        checkStatus(false)
                        if (pos == 10) {
                            pos = 0
                            handler.removeCallbacksAndMessages(null)
                        } else
                            handler.postDelayed(this, 1000)
                    }
                }
            }
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(checker, 1000)

        } else {

            // When already online, the GPS state decides whether the banner shows connected or
            // moves on to the GPS check.
            if (isLocationEnabled(context))
                checkStatus(true)
            else
                checkForGpsMessage()

        }


    }

    private fun checkForGpsMessage() {

        // Mirrors the network polling: up to 10 checks one second apart. The banner is only
        // changed while the network is up, so it does not overwrite the offline message.
        if (!isLocationEnabled(context)) {
            checkGpsStatus(false)


            var pos = 0
            val handler = Handler()
            val checker = object : Runnable {
                override fun run() {

                    // When GPS comes back but the network is down, polling stops and the banner is
                    // left to the network flow.
                    if (isLocationEnabled(context)) {
                        handler.removeCallbacksAndMessages(null)

                        if (isNetworkAvailable())
                            checkGpsStatus(true)

                    } else {
                        pos++
                        if (isNetworkAvailable())
                            checkGpsStatus(false)
                        if (pos == 10) {
                            pos = 0
                            handler.removeCallbacksAndMessages(null)
                        } else
                            handler.postDelayed(this, 1000)
                    }
                }
            }
            handler.removeCallbacksAndMessages(null)
            handler.postDelayed(checker, 1000)


        } else if (isNetworkAvailable())
            checkGpsStatus(true)
    }

    private fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked, so network-based location alone counts as disabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }

    private fun checkStatus(isAvailable: Boolean) {
        if (isAvailable) {
            topView.text = getResourceText(R.string.connected)
            topView.setBackgroundColor(resources.getColor(R.color.green))
            // The banner fades, and the delayed task hides it 1000 ms later so the space it takes
            // is released after the animation.
            topView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
            Handler().postDelayed({
                topView.visibility = View.GONE
            }, 1000)
        } else {
            // Clearing any running fade keeps the orange banner from disappearing mid-animation.
            topView.clearAnimation()
            topView.visibility = View.VISIBLE
            topView.text = getResourceText(R.string.waiting_for_network)
            topView.setBackgroundColor(resources.getColor(R.color.orange))
        }
    }

    private fun checkGpsStatus(isAvailable: Boolean) {
        if (isAvailable) {
            topView.text = getResourceText(R.string.gps_found)
            topView.setBackgroundColor(resources.getColor(R.color.green))
            topView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out))
            Handler().postDelayed({
                topView.visibility = View.GONE
            }, 1000)
        } else {
            // A lost-GPS banner is shown only when AppHelper.isLocationRequired is true; otherwise
            // the banner is left as it is.
            if (AppHelper.isLocationRequired) {
                topView.clearAnimation()
                topView.visibility = View.VISIBLE
                topView.text = getResourceText(R.string.gps_lost)
                topView.setBackgroundColor(resources.getColor(R.color.orange))
            }
        }
    }

    inner class ConnectionChangeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // Every connectivity broadcast re-runs the full network then GPS check and starts a
            // fresh polling round when offline.
            drawLayoutfromNetworkStatus()
        }
    }

    inner class GPSBroadCastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // The flag is refreshed even while offline, but the banner is only touched when the
            // network is available.
            hasLocationPermistion = AppHelper.isGPSEnabled(context)

            if (isNetworkAvailable())
                checkForGpsMessage()
        }
    }

    fun redirectHomeActivity(menuPosition: Int) {
        val intent = Intent(this, HomeActivity::class.java)
        // The home screen receives the menu position plus two flags set to true, and the task is
        // cleared the same way as in redirectToLogin.
        intent.putExtra(AppHelper.MENU_POSTION_KEY, menuPosition)
        intent.putExtra(AppHelper.DISABLE_POP_UP_KEY, true)
        intent.putExtra(AppHelper.DISABLE_SERVICE_KEY, true)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        this.startActivity(intent)
    }

    override fun showErrorMessage(message: String) {
        // Unlike showToast, empty messages are still shown, and only for the short duration.
        val toast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        toast.show()
    }

}
