/*
 * Reports whether a service of the given class appears among the services the activity manager
 * lists as running, logging each listed class name as it scans.
 */
package no.evverio.teq.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

object ServiceTools {

    private val LOG_TAG = ServiceTools::class.java.name

    fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            Log.d("Tag",String.format("Service:%s", service.service.className))

            // Matching compares fully qualified class names, so the first match returns true at
            // once.
            if (service.service.className == serviceClass.name) {
                return true

            }
        }
        return false
    }
}
