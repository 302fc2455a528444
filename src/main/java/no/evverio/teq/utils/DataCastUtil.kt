/*
 * Turns "H:MM" into fractional hours, for example "7:30" gives 7 + 30/60 = 7.5, and returns 0 on
 * any failure.
 */
package no.evverio.teq.utils

import com.orhanobut.logger.Logger

fun parseIntFromTimeFormatedString(timeString: String): Float {
    return try {
        val stringList = timeString.split(":")
        // Parts after the second are ignored, so "1:30:45" gives 1.5, while "8" fails at index 1
        // and gives 0.
        stringList[0].toFloat() + stringList[1].toFloat() / 60
    } catch (e: Exception) {
        Logger.e("Hour cast Error:  " + e.message)
        0.toFloat()
    }
}
