// Stand-in for ExoPlayer's com.google.android.exoplayer2.util.Util (getUserAgent).
package com.google.android.exoplayer2.util

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

object Util {
    /** "applicationName/versionName (Linux;Android release)". */
    @JvmStatic
    fun getUserAgent(context: Context, applicationName: String): String {
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            "?"
        }
        // Unlike ExoPlayer's Util, no library version follows the closing parenthesis.
        return "$applicationName/$versionName (Linux;Android ${Build.VERSION.RELEASE})"
    }
}
