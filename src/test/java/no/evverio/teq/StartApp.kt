package no.evverio.teq

import android.app.Activity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command (not part of the test run): Robolectric plays the phone, builds
 * MyApplication from the manifest and launches SplashActivity as the launcher would; the main
 * looper runs past the splash; then the screen in front, its visible texts and a screenshot
 * (target/start-*.png) are printed. With -Dteq.login=company/user/password it then types those on
 * the login screen and taps log in, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        var front = Phone.start()
        show(front, "start")
        val login = System.getProperty("teq.login").orEmpty()
        if (login.isNotEmpty()) {
            val (company, user, password) = login.split("/")
            front = Phone.login(front, company, user, password)
            show(front, "after-login")
        }
    }

    private fun show(activity: Activity, name: String) {
        val file = File("target/start-$name.png")
        Phone.screenshot(activity, file)
        println("SCREEN: ${activity.javaClass.simpleName}")
        Phone.texts(activity).forEach { println("  | $it") }
        println("SCREENSHOT: ${file.absolutePath}")
    }
}
