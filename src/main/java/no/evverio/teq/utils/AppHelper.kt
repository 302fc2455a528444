/*
 * Holds app-wide constants such as tab positions, extra keys and category names, along with
 * mutable location and screen flags that any caller in the process can read and overwrite. It also
 * has a few helpers: turning HTML into styled text on any API level, moving a Date to the first or
 * last moment of its day, sorting error messages into connection failures, and checking the GPS
 * provider. The vars are plain singleton fields with no locking, and each keeps whatever value was
 * last assigned.
 */
package no.evverio.teq.utils

import android.content.Context
import android.location.LocationManager
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmField

object AppHelper {


    val TIME_SHEET_TAB=5
    val HAND_BOOOK_TAB=1
    val ASSIGNMENT_TAB=0
    val MESSAGE_TAB=8

    /**
     * These flags start false on each process start and change only when a caller sets them.
     */
    var isLocationRequired: Boolean = false
    var isGPSEnable: Boolean = false
    var locationEnable: Boolean = false

    /**
     * JvmField makes this a plain static field for Java callers, with no getter or setter.
     */
    @JvmField
    var isHomeScreen: Boolean = false

    //Lat-Long value
    var currentLat: Double = 0.0
    val defaultLat: String = "59.944558"
    val defaultLng: String = "10.883489"
    var currentLng: String = defaultLng

    /**
     * Each of these vars starts out holding its own name as text.
     */
    var gpsPrevLat: String = "gpsPrevLat"
    var gpsPrevLon: String = "gpsPrevLon"
    var gpsLastLat = "gpsLastLat"
    var gpsLastLng = "gpsLastLng"

    val POSITION = "position"
    val PAGINATION_ITEM_SIZE = 10
    val SHOW_ALARM = "show_alarm"
    val TITLE = "title"
    val NEWS_TAB=3
    val TYPE = "type"
    val ABSENCE = "absence"
    val AVAILABILITY = "availability"
    val LANGUAGE_ENGLISH = "en"

    val WEEKLY = "weekly"
    val DAILY = "daily"
    val ASSIGNMENT = "assignment"
    val REST = "rest"


    val assignment_date_key = "assignment_date_key"
    val OBJECT_KEY = "OBJECT_KEY"
    val IS_EDIT = "IS_EDIT"
    val WANT_TO_WORK_CATEGORY_NAME = "Want to work"
    val REST_CATEGORY_CATEGORY_NAME = "Rest Periods"

    val REQUEST_CODE_ENTRY=100

    val TRIP_NAME = "trip_name"

    val TRIP_TYPE_FIXED = "FIXED"

    val MENU_POSTION_KEY = "menu_position"
    val DISABLE_POP_UP_KEY = "disable_pop_up"
    val DISABLE_SERVICE_KEY = "disable_service"

    val TRIP_ID = "trip_id"

    val TRIP_DESCRIPTION = "trip_description"

    val INTERVAL_TYPE_DISTANCE = "DISTANCE"

    val FEEDBACK_START = 0
    val FEEDBACK_LENGTH = 10

    val QUERY_STRING = "keyword"

    /**
     * FROM_HTML_MODE_LEGACY on API 24 and above parses the same way as the older one-argument
     * overload, so results match across versions.
     */
    fun fromHtml(html: String): Spanned {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        else
            @Suppress("DEPRECATION")
            Html.fromHtml(html)
    }

    /**
     * Copies the date into a Calendar in the default time zone, so the argument is left unchanged.
     * For example, 10:15 on a day becomes 23:59:59.999 on that same day.
     */
    fun atEndOfDay(date: Date): Date {
        val localDateTime = Calendar.getInstance()
        localDateTime.time = date
        localDateTime[Calendar.HOUR_OF_DAY] = 23
        localDateTime[Calendar.MINUTE] = 59
        localDateTime[Calendar.SECOND] = 59
        localDateTime[Calendar.MILLISECOND] = 999

        return localDateTime.time
    }

    /**
     * Paired with atEndOfDay, it gives an inclusive range from 00:00:00.000 to 23:59:59.999 of one
     * calendar day.
     */
    fun atStartOfDay(date: Date): Date {
        val localDateTime = Calendar.getInstance()
        localDateTime.time = date
        localDateTime[Calendar.HOUR_OF_DAY] = 0
        localDateTime[Calendar.MINUTE] = 0
        localDateTime[Calendar.SECOND] = 0
        localDateTime[Calendar.MILLISECOND] = 0

        return localDateTime.time
    }

    fun isDataNotAvailable(errorMessage:String):Boolean {
        // Both matches are case-sensitive substring checks, so "failed to connect" or an empty
        // message returns false.
        return errorMessage.contains("Failed to connect", false) || errorMessage.contains("Connection reset by peer", false)
    }

    /**
     * Only the GPS provider is checked, so a device with just network location turned on returns
     * false.
     */
    fun isGPSEnabled(mContext: Context): Boolean {
        val locationManager = mContext.getSystemService(
            Context.LOCATION_SERVICE
        ) as LocationManager
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

}
