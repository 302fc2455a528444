/*
 * Hosts the home screen: it routes trip deep links to a trip check and sends other links to the
 * assignment screen, swaps the main content fragment when a drawer or footer item is chosen, and
 * shows the welcome, update, alarm and permission prompts. The injected presenter does the network
 * work and calls back through the view methods, such as handleTripDetailsData, showUpdateDialog
 * and showWelcomePopUp. The drawer fragment and the footer both lead to OnNavigationMenuSelect,
 * which resets the footer, highlights the chosen item and replaces the content container. The
 * activity listens on the default EventBus from onCreate until onDestroy and asks the presenter to
 * reload start-up data when a new assignment arrives. Location updates start only after the
 * location permissions are granted and the settings check succeeds.
 */
package no.evverio.teq.features.home

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.github.florent37.runtimepermission.kotlin.askPermission
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.orhanobut.logger.Logger

import java.net.MalformedURLException
import java.net.URL
import java.util.Calendar
import java.util.Date

import javax.inject.Inject

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_home.*

import no.evverio.teq.LocationHandler
import no.evverio.teq.R
import no.evverio.teq.base.BaseActivity
import no.evverio.teq.customViews.Old_ConfirmDialog
import no.evverio.teq.customViews.UpdateDialog
import no.evverio.teq.customViews.WelcomeDialog
import no.evverio.teq.features.alarm_notification.AlarmActivity
import no.evverio.teq.features.assignment.AssignmentFragment
import no.evverio.teq.features.assignmentDetailsFixed.FixedAssignmentDetailsActivity
import no.evverio.teq.features.assignmentDetailsNormal.AssignmentDetailsNormalActivity
import no.evverio.teq.features.calendar.CalendarFragment
import no.evverio.teq.features.deviation.DeviationFragment
import no.evverio.teq.features.feedback.FeedbackListActivity
import no.evverio.teq.features.handBook.HandbookFragment
import no.evverio.teq.features.login.LoginActivity
import no.evverio.teq.features.menuAndFooter.NavigationFragmentListener
import no.evverio.teq.features.menuAndFooter.NavigationMenuAdapter
import no.evverio.teq.features.menuAndFooter.NavigationMenuFragment
import no.evverio.teq.features.news.NewsHomeFragment
import no.evverio.teq.features.settings.SettingsFragment
import no.evverio.teq.features.timeSheet.TimeSheetFragment
import no.evverio.teq.models.AssignmentDetailsModel
import no.evverio.teq.models.CompanyModel
import no.evverio.teq.networkIO.myVehicleName
import no.evverio.teq.networkIO.runningTripModel
import no.evverio.teq.services.LocationPushService
import no.evverio.teq.utils.AppHelper
import no.evverio.teq.utils.ServiceTools
import no.evverio.teq.utils.TRIP_TYPE_FIXED
import no.evverio.teq.utils.TRIP_TYPE_NORMAL
import no.evverio.teq.utils.getAlarmNotificationModel
import no.evverio.teq.utils.clearSharedPreference
import no.evverio.teq.utils.context
import no.evverio.teq.utils.getIsAgreed
import no.evverio.teq.utils.getStringFromDate
import no.evverio.teq.utils.setIsAgreed
import no.evverio.teq.utils.getUserSession

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.json.JSONException

class HomeActivity : BaseActivity(), HomeActivityMvpView,
    NavigationFragmentListener, NavigationMenuAdapter.NavigationMenuListener {
    /**
     * Set by the first back press and cleared by a delayed task one second later; onBackPressed
     * lets a second press through only while it is true.
     */
    private var doubleBackToExitPressedOnce = false

    @Inject
    lateinit var presenter: HomeActivityPresenter<HomeActivityMvpView>

    /**
     * Kept so onPause and showWelcomePopUp can dismiss the dialog that showUpdateDialog built; it
     * stays null until the presenter asks for that dialog.
     */
    private var updateDialog: UpdateDialog? = null

    /**
     * Delegates.notNull throws if this is read before onCreate assigns it, so the footer listeners
     * and setNavigationMenuItemNotification rely on onCreate having run.
     */
    private var navigationMenuFragment: NavigationMenuFragment by Delegates.notNull()
    /**
     * One instance is reused for every selection of position 0, so arguments put on it in onCreate
     * are still there when it is attached.
     */
    var assignmentFragment = AssignmentFragment()

    /**
     * Reused like assignmentFragment, so position 3 always shows the same news fragment instance.
     */
    var newsFragment = NewsHomeFragment()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Global flag read elsewhere through AppHelper; it is set before any view or presenter
        // work.
        AppHelper.isHomeScreen = true
        setContentView(R.layout.activity_home)
        activityComponent.inject(this)
        presenter.attachView(this)
        // A link is sent to the trip check only when its text contains "fixed" or "normal"; any
        // other link is passed to the assignment list as its "data" argument.
        var deepLink = intent.data
        if (deepLink != null) {
            Logger.d(deepLink.toString())
            if (deepLink.toString().contains("fixed") || deepLink.toString().contains(
                    "normal"
                )
            ) {

                with(intent.data!!.toString()) {
                    val host = URL(this).host
                    val tripType: String
                    // The match ignores case; every link that is not the fixed type is treated as
                    // the normal type.
                    if (this.contains(TRIP_TYPE_FIXED, ignoreCase = true)) {

                        tripType = TRIP_TYPE_FIXED
                    } else {

                        tripType = TRIP_TYPE_NORMAL
                    }


                    // The id is the run of digits right after "<tripType>/", so a link ending in
                    // "<tripType>/42", "<tripType>/42/" or "<tripType>/42?x=1" yields 42. A link
                    // without a numeric id after "<tripType>/" is logged and not checked.
                    val idStart = indexOf(tripType + "/", ignoreCase = true)
                    val tripId = if (idStart < 0) null else this.substring(idStart + tripType.length + 1)
                        .takeWhile { it.isDigit() }.toIntOrNull()
                    if (tripId != null) {
                        // The presenter checks the trip and reports back through
                        // handleTripDetailsData or showEmployeIdNotMatchedMessage.
                        presenter.checkTripValidity(
                            tripId,
                            tripType
                        )
                    } else {
                        Logger.e("No trip id in link:  " + this)
                    }
                }


            } else {
                val bundle = Bundle()
                bundle.putString("data", deepLink.toString())

                assignmentFragment.arguments = bundle
            }

        }

        // Prepares the shared location client with the application context, so the client does not
        // keep a reference to this activity.
        LocationHandler.getInstance().buildGoogleApiClient(applicationContext)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        initSupportActionBar(toolbar)
        //Menu Click Start
        navigationMenuFragment = NavigationMenuFragment()
        navigationMenuFragment.activityListener = this
        supportFragmentManager.beginTransaction()
            .add(R.id.layout_navigation_fragment, navigationMenuFragment).commit()
        // Opens the screen named by the MENU_POSTION_KEY extra, or the assignment screen (0) when
        // there are no extras.
        OnNavigationMenuSelect(getMenuPosition())
        //Menu Click End

        footer_layout_assignment.onClick {
            // Footer taps go through the drawer fragment's own selection, not straight to
            // OnNavigationMenuSelect.
            navigationMenuFragment.selectMenuItem(AppHelper.ASSIGNMENT_TAB)
        }
        footer_layout_time_sheet.onClick {
            navigationMenuFragment.selectMenuItem(AppHelper.TIME_SHEET_TAB)
        }
        footer_layout_handbook.onClick {
            navigationMenuFragment.selectMenuItem(AppHelper.HAND_BOOOK_TAB)
        }
        footer_layout_news.onClick {
            navigationMenuFragment.selectMenuItem(AppHelper.NEWS_TAB)
        }
        // Both permission prompts run on every onCreate and show a dialog only while the access is
        // still missing.
        requestWriteSettingsPermission()
        requestToWriteDoNotDisturbMode()
        try {
            // Registration is guarded because EventBus throws when a subscriber is registered
            // twice.
            EventBus.getDefault().register(this)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Sends the device UUID to the start-up API; onNewAssignmentAssigned repeats this call.
        presenter.requestStartUpAPI(getDeviceUUID())
        presenter.requestToSubscripbe()


    }

    /**
     * Each time the screen returns, it opens AlarmActivity while an alarm is flagged and its
     * expiry time in milliseconds is still after now, then asks the presenter to check the app
     * version.
     */
    override fun onResume() {
        super.onResume()
        Logger.d(intent.extras)
        if (showAlarm) {
            val showAlarmUntill = getAlarmNotificationModel().expireDateTime
            val today = Calendar.getInstance()
            if (showAlarmUntill > today.timeInMillis) {
                startActivity(Intent(this, AlarmActivity::class.java))
            }
        }
        presenter.checkVersion()


    }


    /**
     * Dismisses a showing update dialog so it is not left attached when the activity leaves the
     * foreground; a failed dismiss is only logged.
     */
    override fun onPause() {
        super.onPause()
        try {
            updateDialog?.dismiss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; without it the bus would keep this destroyed
        // activity as a subscriber.
        EventBus.getDefault().unregister(this)
    }

    override fun setNavigationMenuItemNotification(position: Int, notificationCount: Int) {
        navigationMenuFragment.setNotification(position, notificationCount)
    }

    /**
     * Builds a dialog that cannot be cancelled and whose only button opens the store URL from
     * resources. The dialog is always stored in updateDialog, but it is shown only when
     * runningTripModel is null, so it does not cover a trip in progress.
     */
    override fun showUpdateDialog(isMajor: Boolean) {
        updateDialog = UpdateDialog.Builder()
            .setCancelAble(false)
            .setMessage(getString(R.string.update_message))
            .setTitle(getString(R.string.update))
            .setListener(object : UpdateDialog.UpdateDialogCallback {
                override fun onPositiveButtonClicked(userInput: String) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(getString(R.string.play_store_url))
                    startActivity(intent)
                }
            }).setPositiveButtonText(getString(R.string.update_now))
            .isConfirmationDialog(true)
            .build()
        if (runningTripModel == null)
            updateDialog?.show(supportFragmentManager, "update")
    }

    override fun showEmployeIdNotMatchedMessage() {
        AlertDialog.Builder(this)
            .setMessage(getString(R.string.trip_is_not_assigned))
            .setPositiveButton(getString(R.string.ok)) { dialog, which -> }
            .show()

    }


    /**
     * Called with the checked trip, after the presenter handles checkTripValidity. The host is
     * removed from the link, and what is left must contain the session's databaseName. If it does
     * not, the first company whose dbName is in that text gets a dialog asking the user to log in
     * to it, and without a match nothing happens. A trip with no employeeId, or with one that
     * differs from the session's, shows a mismatch message. Otherwise the link goes unchanged to
     * the fixed or normal details activity.
     */
    @Throws(MalformedURLException::class)
    override fun handleTripDetailsData(
        tripDetails: AssignmentDetailsModel,
        companyList: List<CompanyModel>
    ) {

        val session = getUserSession()
        with(intent.data!!.toString()) {
            val host = URL(this).host
            // Removing the host first keeps a database name that only shows up in the host from
            // counting as a match.
            if (!this.replace(
                    host,
                    ""
                ).contains(session.databaseName)
            ) {

                for (company in companyList) {
                    if (this.replace(host, "").contains(company.dbName)) {
                        AlertDialog.Builder(this@HomeActivity)
                            .setMessage(getString(R.string.company_login_required, company.name))
                            .setPositiveButton(getString(R.string.ok)) { dialog, which -> }
                            .show()
                        return
                    }
                }
                return
            }
            val employeeId = tripDetails.employeeId
            // The session id is widened to Long to match the trip's id, so 42 and 42L are equal
            // here.
            if (employeeId == null || employeeId != getUserSession().employeeId.toLong()) {
                showEmployeIdNotMatchedMessage()
            } else if (this.contains("fixed", ignoreCase = true)) {


                val intent = Intent(
                    this@HomeActivity,
                    FixedAssignmentDetailsActivity::class.java
                )
                // getIntent() is needed because the local val named intent hides the activity's
                // own intent here.
                intent.data = getIntent().getData()
                startActivity(intent)
            } else {
                val intent = Intent(
                    this@HomeActivity,
                    AssignmentDetailsNormalActivity::class.java
                )

                intent.data = getIntent().getData()
                startActivity(intent)


            }
        }
    }

    /**
     * A missing extras bundle makes the !! throw, and the catch turns that into 0; the same
     * pattern gives isDisablePopUp and isServiceDisable their false default.
     */
    private fun getMenuPosition(): Int {
        return try {
            intent.extras!!.getInt(AppHelper.MENU_POSTION_KEY, 0)
        } catch (ex: Exception) {
            Logger.e("Error:  " + ex.message)
            0
        }

    }

    private fun isDisablePopUp(): Boolean {
        return try {
            intent.extras!!.getBoolean(AppHelper.DISABLE_POP_UP_KEY, false)
        } catch (ex: Exception) {
            Logger.e("Error:  " + ex.message)
            false
        }

    }

    /**
     * Read fresh from the stored alarm model on every access, so onResume sees the latest saved
     * state.
     */
    private val showAlarm: Boolean
        get() = getAlarmNotificationModel().showAlarm

    /**
     * Public so the location callback can skip starting the push service when the launching intent
     * sets DISABLE_SERVICE_KEY.
     */
    val isServiceDisable: Boolean
        get() {
            return try {
                intent.extras!!.getBoolean(AppHelper.DISABLE_SERVICE_KEY, false)
            } catch (ex: Exception) {
                Logger.e("Error:  " + ex.message)
                false
            }

        }


    /**
     * Chooses a greeting from the current hour: 0–11 morning, 12 noon, 13–16 afternoon, 17–21
     * evening, and 22–23 night. For example, at 14 the title is the afternoon text with the
     * default afternoon icon. Every hour from 13 on keeps that icon. The vehicle name put on the
     * dialog comes from myVehicleName.
     */
    override fun showWelcomePopUp(vehicleName: String) {
        try {
            var title: String
            title = ""
            var iconId = R.drawable.ic_after_noon
            val hours = getStringFromDate(Date(), "HH")!!.toInt()
            if (hours <= 11
            ) {
                iconId = R.drawable.ic_morning
                title = resources.getString(R.string.good_morning)

            } else if (hours == 12) {
                iconId = R.drawable.ic_noon
                title = getResourceText(R.string.good_noon)

            } else if (13 <= hours && 16 >= hours) {
                title = getResourceText(R.string.good_after_noon)

            } else if (17 <= hours && 21 >= hours) {
                title = getResourceText(R.string.good_evening)
            } else {
                title = getResourceText(R.string.good_night)
            }
            val welcomeDialog = WelcomeDialog()
            val bundle = Bundle()
            bundle.putString("bus_name", myVehicleName)
            bundle.putString("title", title)
            bundle.putInt("icon_id", iconId)
            welcomeDialog.arguments = bundle
            // The dialog is built every time but shown only when the launching intent does not set
            // DISABLE_POP_UP_KEY.
            if (!isDisablePopUp()) {
                welcomeDialog.show(supportFragmentManager, "welcome_dialog")
            }
            // While a trip is running, an update dialog that is showing is closed so the welcome
            // dialog is not covered by it.
            if (runningTripModel != null)
                updateDialog?.dismiss()
        } catch (ex: Exception) {
            Logger.e(ex.message)
        }

    }


    /**
     * Positions 0, 1, 3 and 5 show the footer and highlight their item; 2, 4 and 6 hide the
     * footer. Handbook, deviation, calendar, time sheet and settings get a new fragment on each
     * selection, while assignments and news reuse the stored instances.
     */
    override fun OnNavigationMenuSelect(position: Int) {
        invalidateFooterView()
        // The drawer is closed whichever item was picked, including logout.
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawers()

        }

        val selectedColor = ContextCompat.getColor(
            this,
            R.color.text_blue
        )
        // The footer is reset and the unread count requested for every position. Logout (7) opens
        // a dialog and keeps the current screen.
        when (position) {
            0 -> {
                iv_footer_assignment.setColorFilter(selectedColor)
                tv_footer_assignment.setTextColor(selectedColor)
                supportFragmentManager.beginTransaction().replace(
                    R.id.layout_container_home,
                    assignmentFragment
                ).commit()
                val title = resources.getString(R.string.assignment_overview)
                setActionBarTitle(title)
                layout_home_footer.visibility = View.VISIBLE
            }
            1 -> {//Handbook
                iv_footer_handbook.setColorFilter(selectedColor)
                tv_footer_handbook.setTextColor(selectedColor)
                val title = resources.getString(R.string.handbook)
                setActionBarTitle(title)
                layout_home_footer.visibility = View.VISIBLE
                supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, HandbookFragment())
                    .commit()
            }
            2 -> {
                supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, DeviationFragment())
                    .commit()
                val title = resources.getString(R.string.deviation)
                setActionBarTitle(title)
                layout_home_footer.visibility = View.GONE
            }
            3 -> {
                iv_footer_news.setColorFilter(selectedColor)
                tv_footer_news.setTextColor(selectedColor)
                layout_home_footer.visibility = View.VISIBLE
                val title = getString(R.string.latest_news)
                setActionBarTitle(title)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.layout_container_home, newsFragment)
                    .commit()


            }
            4 -> {//Calendar
                val title = resources.getString(R.string.your_calendar)
                setActionBarTitle(title)
                supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, CalendarFragment())
                    .commit()
                layout_home_footer.visibility = View.GONE
            }
            5 -> {
                iv_footer_time_sheet.setColorFilter(selectedColor)
                tv_footer_time_sheet.setTextColor(selectedColor)
                val title = resources.getString(R.string.time_sheets)
                setActionBarTitle(title)
                supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, TimeSheetFragment())
                    .commit()
                layout_home_footer.visibility = View.VISIBLE
            }
            6 -> {//Settings
                val title = resources.getString(R.string.settings)
                setActionBarTitle(title)
                supportFragmentManager.beginTransaction().replace(R.id.layout_container_home, SettingsFragment())
                    .commit()
                layout_home_footer.visibility = View.GONE
            }
            7 -> {//Logout
                openLogoutDialog()
            }
        }
        presenter.requestForUnreadNewsCount()
    }


    /**
     * The agreement flag is read before the preferences are wiped and then written back, so it is
     * the only stored value that survives logout. The location push service is stopped, and the
     * login screen opens in a new, cleared task so Back cannot return to this screen.
     */
    override fun clearAllHistoryAndOpenLoginScreen() {
        val wasAgreed = getIsAgreed()
        clearSharedPreference()
        setIsAgreed(wasAgreed)
        try {
            val usageMonitoringIntent = Intent(this, LocationPushService::class.java)
            stopService(usageMonitoringIntent)
        } catch (ex: Exception) {
            Logger.e("Error:  " + ex.message)
        }

        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)

    }

    /**
     * Clears the tint and resets the text colour on all four footer items, so only the item
     * coloured afterwards in OnNavigationMenuSelect looks selected.
     */
    private fun invalidateFooterView() {
        footer_layout_assignment.invalidate()
        footer_layout_time_sheet.invalidate()
        footer_layout_handbook.invalidate()
        footer_layout_news.invalidate()

        iv_footer_assignment.setColorFilter(null)
        iv_footer_time_sheet.setColorFilter(null)
        iv_footer_handbook.setColorFilter(null)
        iv_footer_news.setColorFilter(null)

        (tv_footer_assignment as TextView).setTextColor(
            ContextCompat.getColor(
                this,
                R.color.text_normal
            )
        )
        tv_footer_time_sheet.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
        tv_footer_handbook.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
        tv_footer_news.setTextColor(ContextCompat.getColor(this, R.color.text_normal))
    }


    /**
     * The toolbar's home button opens the drawer; all other items go to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            drawer_layout.openDrawer(Gravity.START)
            return true
        }

        return super.onOptionsItemSelected(item)
    }


    /**
     * The first press only shows a toast and sets the flag. A second press within 1000 ms calls
     * the default back handling, which closes the activity.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }
        this.doubleBackToExitPressedOnce = true
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
        Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 1000.toLong())
    }


    /**
     * After both location permissions are granted, the device location settings are checked
     * against LocationHandler's request. On success the permission flag and
     * AppHelper.locationEnable are set, and LocationPushService is started if it is not running
     * and the intent does not disable it. A failed settings check or a declined permission clears
     * both flags and shows an error.
     */
    override fun startLocationUpdateService() {
        try {
            askPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
            ) {
                val builder = LocationSettingsRequest.Builder()
                    .addLocationRequest(LocationHandler.createLocationRequest())
                val client = LocationServices.getSettingsClient(this@HomeActivity)
                val task = client.checkLocationSettings(builder.build())
                task
                    .addOnSuccessListener {
                        setHasLocationPermistion(true)
                        AppHelper.locationEnable = true
                        if (!this@HomeActivity.isServiceDisable) {

                            try {
                                // Checking first keeps a second start request from reaching a
                                // service that is already running.
                                if (!ServiceTools.isServiceRunning(
                                        context,
                                        LocationPushService::class.java
                                    )
                                ) {
                                    val usageMonitoringIntent = Intent(
                                        baseContext,
                                        LocationPushService::class.java
                                    )
                                    startService(usageMonitoringIntent)
                                }
                            } catch (ex: Exception) {
                                Logger.e("Location service start Error:  " + ex.message)
                            }

                        }
                    }
                    .addOnFailureListener { e ->
                        Logger.e("Location settings Error:  " + e.message)
                        setHasLocationPermistion(false)
                        AppHelper.locationEnable = false
                        showErrorMessage(this@HomeActivity.getResourceText(R.string.permission_required_location))
                    }
            }.onDeclined { p0 ->
                Logger.e("Location permission denied:  " + p0.denied)
                setHasLocationPermistion(false)
                AppHelper.locationEnable = false
                showErrorMessage("Location permission denied")
            }
        } catch (ex: Exception) {
            Logger.e("Permission Error:  " + ex.message)
        }

    }


    /**
     * Closes the drawer if it is open and opens the feedback list; it returns false whether or not
     * the drawer was open.
     */
    override fun onRatingBarClick(): Boolean {
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawers()
        }
        startActivity(Intent(this@HomeActivity, FeedbackListActivity::class.java))
        return false
    }

    /**
     * The dialog can be cancelled and has no text input; only the positive button acts, by asking
     * the presenter to unsubscribe.
     */
    private fun openLogoutDialog() {
        Old_ConfirmDialog.Builder()
            .setTitle(getString(R.string.alert))
            .setMessage(getString(R.string.log_out_message))
            .setCancelAble(true)
            .setEnableUserInput(false)
            .setListener(object : Old_ConfirmDialog.Old_ConfirmDialogCallBacks {
                @Throws(JSONException::class)
                override fun onPositiveButtonClicked(userInput: String) {
                    presenter.requestToUnsubscribe()

                }
            })
            .setPositiveButtonText(getString(R.string.log_out))
            .setIconId(R.drawable.ic_bell)
            .build()
            .show(supportFragmentManager, "Logout")
    }


    /**
     * Settings.System.canWrite exists only from API 23, hence the version check. The settings
     * screen is opened with a "package:" URI so it shows this app's own entry.
     */
    private fun requestWriteSettingsPermission() {

        // Ask for permission to modify system settings if it is not granted yet
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.System.canWrite(this)) {
                AlertDialog
                    .Builder(this)
                    .setTitle("Give Permission")
                    .setMessage("Please, give permission to write system settings")
                    .setPositiveButton("Go to settings", { dialog, which ->
                        val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                        intent.data = Uri.parse("package:" + this@HomeActivity.packageName)
                        startActivity(intent)
                        dialog?.dismiss()
                    })
                    .setNegativeButton("Cancel", { dialog, which ->
                        dialog?.dismiss()

                    })
                    .show()
            }
        }
    }

    /**
     * isNotificationPolicyAccessGranted also needs API 23, so older devices never see this prompt.
     */
    private fun requestToWriteDoNotDisturbMode() {
        // Ask for "Do Not Disturb" access if it is not granted yet
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= 23) {
            if (!mNotificationManager.isNotificationPolicyAccessGranted) {
                AlertDialog
                    .Builder(this)
                    .setTitle("Give Permission")
                    .setMessage("Please, give permission to write system settings")
                    .setPositiveButton("Go to settings", { dialog, which ->
                        val intent = Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                        startActivity(intent)
                        dialog?.dismiss()
                    })
                    .setNegativeButton("Cancel", { dialog, which ->
                        dialog?.dismiss()

                    })
                    .show()
            }
        }
    }

    /**
     * Delivered on the main thread by EventBus. Only a pair whose first value is 1 reloads the
     * start-up data; every other pair is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewAssignmentAssigned(data: Pair<Int, Int>) {
        if (data.first == 1) {
            presenter.requestStartUpAPI(getDeviceUUID())
        }
    }
}
