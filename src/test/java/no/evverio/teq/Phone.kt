package no.evverio.teq

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the phone's part for runs and tests: launches activities as Android would, runs the main
 * looper while the app's background calls to the stand-in server come back, and follows each
 * activity the app starts.
 */
object Phone {

    /**
     * Launches SplashActivity with the launcher intent, as the home screen would, or with a
     * [link] (a VIEW intent) as a browser handing on a link would.
     */
    fun launch(link: android.net.Uri? = null): Activity {
        // A start is a new process: no screen left from an earlier run in this sandbox hears the app's events
        org.greenrobot.eventbus.EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // nor keeps the FileProvider roots worked out from an earlier run's storage
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        installProviders()
        // The phone can play the app's own sounds
        val res = RuntimeEnvironment.getApplication()
        for (sound in R.raw::class.java.fields) {
            val uri = android.net.Uri.parse("android.resource://${res.packageName}/${sound.getInt(null)}")
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(res, uri), org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0))
        }
        // The driver allowed what the app asks for (location, storage, phone)
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(*app.packageManager.getPackageInfo(app.packageName,
            android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions)
        // The device's id, which Android gives every phone
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            android.provider.Settings.Secure.ANDROID_ID, "robolectric-phone")
        val intent = (if (link == null) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER) else Intent(Intent.ACTION_VIEW, link))
            .setClassName(RuntimeEnvironment.getApplication(), SplashActivity::class.java.name)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
    }

    /** Launches the app from the launcher and runs it past the splash; returns the screen in front. */
    fun start(): Activity = run(launch(), 6.0) { it !is SplashActivity }

    /** Creates the content providers the manifest declares, as Android does when the app starts. */
    private fun installProviders() {
        val app = RuntimeEnvironment.getApplication()
        val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
        for (provider in info.providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<android.content.ContentProvider>
            Robolectric.buildContentProvider(type).create(provider)
        }
    }

    /**
     * Runs the main looper for up to [seconds] of wall time (background threads answer meanwhile),
     * starting each activity the app asks for; returns the activity in front.
     */
    fun run(current: Activity, seconds: Double = 1.0, until: (Activity) -> Boolean = { false }): Activity {
        var front = current
        val end = System.currentTimeMillis() + (seconds * 1000).toLong()
        while (System.currentTimeMillis() < end && !until(front)) {
            shadowOf(Looper.getMainLooper()).idle()
            // Intents for other apps (a browser, the dialler) stay for the caller to read.
            val app = shadowOf(RuntimeEnvironment.getApplication())
            if (app.peekNextStartedActivity()?.action == "android.content.pm.action.REQUEST_PERMISSIONS") app.nextStartedActivity
            val started = app.peekNextStartedActivity()?.takeIf { it.component != null }?.let { app.nextStartedActivity }
            if (started != null) {
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(started.component!!.className) as Class<Activity>
                front = Robolectric.buildActivity(type, started).setup().get()
            } else {
                Thread.sleep(50)
            }
        }
        shadowOf(Looper.getMainLooper()).idle()
        return front
    }

    /**
     * Types [company], [user] and [password] on the login screen and taps log in, as a user would;
     * returns the activity in front afterwards.
     */
    fun login(loginScreen: Activity, company: String, user: String, password: String): Activity {
        val spinner = loginScreen.findViewById<android.widget.Spinner>(R.id.sp_select_company)
        var front = run(loginScreen, 5.0) { spinner.adapter != null && spinner.adapter.count > 1 }
        val names = (0 until spinner.adapter.count).map { spinner.adapter.getItem(it).toString() }
        spinner.setSelection(names.indexOf(company))
        front.findViewById<TextView>(R.id.et_login_username).text = user
        front.findViewById<TextView>(R.id.et_login_password).text = password
        front.findViewById<View>(R.id.btn_login).performClick()
        front = run(front, 15.0) { it !is no.evverio.teq.features.login.LoginActivity }
        return run(front, 2.0)
    }

    /** The row view of [position] in [list], laid out as the screen shows it. */
    fun row(list: androidx.recyclerview.widget.RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(maxOf(list.width, 480), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxOf(list.height, 800), View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.left + list.measuredWidth, list.top + list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The texts of the visible TextViews (buttons included), top to bottom. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts of the visible TextViews in [view], top to bottom. */
    fun texts(view: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return out
    }

    /** The phone's GPS is on and has a fix at [latitude], [longitude]. */
    fun gpsFix(latitude: Double, longitude: Double) {
        val locationManager = RuntimeEnvironment.getApplication().getSystemService(android.location.LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        shadowOf(locationManager).simulateLocation(android.location.Location(android.location.LocationManager.GPS_PROVIDER).also {
            it.latitude = latitude; it.longitude = longitude; it.time = System.currentTimeMillis()
        })
    }

    /** Draws the activity's window once, as the screen does each frame; returns the picture. */
    fun frame(activity: Activity): Bitmap {
        val root = activity.window.decorView
        return Bitmap.createBitmap(maxOf(root.width, 1), maxOf(root.height, 1), Bitmap.Config.ARGB_8888).also { root.draw(android.graphics.Canvas(it)) }
    }

    /** Draws the activity's window into [file] as a PNG. */
    fun screenshot(activity: Activity, file: File) {
        val bitmap = frame(activity)
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
