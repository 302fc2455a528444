/*
 * Top-level helpers that format, parse, compare and shift java.util.Date values. Formatting goes
 * through SimpleDateFormat. The UTC-named parsers and convertLocalDateToUtcString pin the
 * formatter to UTC, while the other formatters and comparisons use the device's default time zone.
 * So the same instant can fall on a different day or hour depending on which helper reads it. The
 * comparison helpers reduce both dates to pattern strings via getStringFromDate, the minute
 * helpers build on getTimeDifferenceInSeconds, and the receiver-form wrappers at the end delegate
 * to the plain functions.
 */
package no.evverio.teq.utils

import com.orhanobut.logger.Logger

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Pattern strings for getStringFromDate and similar callers; TIME_PATTERN_HOUR_MINUTES is also
 * spliced into the debug log patterns below.
 */
val TIME_PATTERN_DATE = "yyyy-MM-dd HH:mm"
val TIME_PATTERN_HOUR_MINUTES = "HH:mm"
val TIME_ZONE_DEFAULT = "default"

/**
 * Returns an empty string for a null date instead of throwing; Locale.US keeps digits and any
 * month or weekday names independent of the device locale, while the time zone stays the default
 * one.
 */
fun getStringFromDate(date: Date?, pattern: String): String {
    if (date == null)
        return ""

    return SimpleDateFormat(pattern, Locale.US).format(date)
}

/**
 * Compares year and month of both dates in the default calendar and zone, so an instant near a
 * month boundary may count as this month or the next depending on the device's zone.
 */
fun isCurrentMonth(date: Date): Boolean {
    val targetCalendar = Calendar.getInstance()
    targetCalendar.time = date

    val currentCalendar = Calendar.getInstance()
    currentCalendar.time = Date()
    return targetCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR) &&
            targetCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
}

/**
 * Compares "yyyy-MM" strings formatted in the default zone, so the same month number in different
 * years never matches.
 */
fun isSameMonth(targetDate: Date, currentDate: Date): Boolean {
    return getStringFromDate(targetDate, "yyyy-MM") == getStringFromDate(currentDate, "yyyy-MM")
}

fun isSameDate(targetDate: Date, currentDate: Date): Boolean {
    return getStringFromDate(targetDate, "yyyy-MM-dd") == getStringFromDate(currentDate, "yyyy-MM-dd")
}

/**
 * Only the hour of day is compared, so 09:10 and 09:50 a week apart return true.
 */
fun isSameHour(targetDate: Date, currentDate: Date): Boolean {
    return getStringFromDate(targetDate, "HH") == getStringFromDate(currentDate, "HH")
}

/**
 * Reads the string as wall-clock time in UTC with the default locale; parse throws ParseException
 * if the start of the text does not match the pattern, and text after a match is ignored.
 */
fun parseUtcToDateTime(utcDateTime: String, pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Date {
    val sdf = SimpleDateFormat(pattern)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.parse(utcDateTime)
}

/**
 * Same parse but in the device's default zone, so the same string yields an instant shifted by the
 * zone's UTC offset compared with parseUtcToDateTime.
 */
fun parseUtcToDateTimeWithOutConvert(utcDateTime: String, pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Date {
    val sdf = SimpleDateFormat(pattern)
    return sdf.parse(utcDateTime)
}

/**
 * Calendar.add keeps the day of month where possible and clamps it otherwise, so day 31 moved into
 * a 30-day month becomes day 30.
 */
fun getNextMonthDate(currentDate: Date): Date {
    val calendar = Calendar.getInstance()
    calendar.time = currentDate
    calendar.add(Calendar.MONTH, 1)
    return calendar.time
}

fun getPreviousMonthDate(currentDate: Date): Date {
    val calendar = Calendar.getInstance()
    calendar.time = currentDate
    calendar.add(Calendar.MONTH, -1)
    return calendar.time
}


/**
 * Formats in the default zone with English names; both log lines are debug output only, and the
 * returned value is the formatted string.
 */
fun convertLocalDateToLocalString(date: Date, formatPatter: String = "yyyy-MM-dd HH:mm:ss"): String {
    val mDateFormat: DateFormat = SimpleDateFormat(formatPatter, Locale.ENGLISH)
    val localTime = mDateFormat.format(date)
    Logger.d("Local time :  " + getStringFromDate(date, "yyyy-MM-dd $TIME_PATTERN_HOUR_MINUTES"));
    Logger.d("UTC time :  " + localTime);
    return localTime
}


/**
 * Formats the instant in UTC, so with a default zone two hours ahead of UTC a local 12:00 comes
 * back as 10:00.
 */
fun convertLocalDateToUtcString(date: Date, formatPatter: String = "yyyy-MM-dd HH:mm:ss"): String {
    val mDateFormat: DateFormat = SimpleDateFormat(formatPatter, Locale.ENGLISH)
    mDateFormat.timeZone = TimeZone.getTimeZone("UTC")
    val utcTime = mDateFormat.format(date)
    Logger.d("Local time :  " + getStringFromDate(date, "yyyy-MM-dd $TIME_PATTERN_HOUR_MINUTES"));
    Logger.d("UTC time :  " + utcTime);
    return utcTime
}

/**
 * Unlike the parse helpers above, this one returns null on failure instead of throwing, and it
 * parses in the default zone.
 */
fun getDateObject(dateString: String, pattern: String): Date? {
    val sdf = SimpleDateFormat(pattern)
    try {
        return sdf.parse(dateString);
    } catch (e: Exception) {
        Logger.e("get date object ERROR   ::     " + e.message)
    }
    return null
}

/**
 * Positive when targetDate is later; integer division of milliseconds truncates toward zero, so
 * 1500 ms gives 1 and -1500 ms gives -1.
 */
fun getTimeDifferenceInSeconds(targetDate: Date, currentDate: Date): Int {
    val targetCalendar = Calendar.getInstance()
    targetCalendar.time = targetDate

    val currentCalendar = Calendar.getInstance()
    currentCalendar.time = currentDate

    val diff = targetCalendar.timeInMillis - currentCalendar.timeInMillis
    return (diff / 1000).toInt()
}

/**
 * Truncates toward zero again: 90 seconds gives 1 and -90 gives -1.
 */
fun getTimeDifferenceInMinutes(targetDate: Date, currentDate: Date): Int {
    return getTimeDifferenceInSeconds(targetDate, currentDate) / 60
}

fun isFutureDate(target: Date, today: Date): Boolean {
    val calendarNow = Calendar.getInstance()
    calendarNow.time = target

    val currentCalendar = Calendar.getInstance()
    currentCalendar.time = today

    val diff = calendarNow.getTimeInMillis()- currentCalendar.getTimeInMillis()

    return diff > 0
}

/**
 * Minutes the target is already past currentDate: a target 5 minutes ago gives -5 and returns 5,
 * and one less than a minute overdue truncates to 0.
 */
fun getDelayInMinutes(targetDate: Date, currentDate: Date): Int {
    val delayTime = getTimeDifferenceInMinutes(targetDate, currentDate)

    // A target still in the future means no delay
    if (delayTime > 0) {
        return 0;
    } else {
        return abs(delayTime);
    }

}


/**
 * Minutes left until the target, or 0 once it is reached or passed; 59 seconds ahead also
 * truncates to 0.
 */
fun getRemainingTimeInMinutes(targetDate: Date, currentDate: Date): Int {
    val remainingTime = getTimeDifferenceInMinutes(targetDate, currentDate)
    if (remainingTime > 0) {
        Logger.d("get remaining time in minutes is   " + remainingTime)
        return remainingTime
    }
    return 0;
}

/**
 * Requires the same calendar date in the default zone before checking the gap, so two times a
 * minute apart on either side of midnight return false. With minute 10 the limit is 600000 ms and
 * the check is strict, so exactly 10 minutes apart returns false.
 */
fun isWithinTimeRange(targetTime: Date, currentTime: Date, minute: Int): Boolean {
    if (!isSameDate(targetTime, currentTime)) return false;

    val target = Calendar.getInstance()
    target.time = targetTime

    val current = Calendar.getInstance()
    current.time = currentTime

    val diff = abs(target.timeInMillis - current.timeInMillis)

    return diff < (minute * 60 * 1000);
}

/**
 * Sets 23:59:59 on the same day in the default zone; the millisecond field keeps whatever value
 * the input had.
 */
fun getEndOfDay(date: Date): Date {
    val calendar: Calendar = Calendar.getInstance()
    calendar.time = date
    calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH),
            23,
            59,
            59
    )
    return calendar.time
}

/**
 * Weekday names from EEE follow the default locale, and the zone taken from a fresh default
 * Calendar is the device's default zone.
 */
fun convertLocalDateToLocalWeekString(date: Date, formatPatter: String = "dd.MM.yyyy EEE HH:mm"): String {
    val mDateFormat: DateFormat = SimpleDateFormat(formatPatter)
    val tz = Calendar.getInstance()
    mDateFormat.setTimeZone(tz.timeZone)
    val localTime = mDateFormat.format(date)
    Logger.d("Local time :  " + getStringFromDate(date, "yyyy-MM-dd $TIME_PATTERN_HOUR_MINUTES"));
    Logger.d("UTC time :  " + localTime);
    return localTime
}

/**
 * Same UTC parse as parseUtcToDateTime, but the default pattern has a space where that one has the
 * T separator.
 */
fun parseUtcToDateTimeWithoutT(utcDateTime: String, pattern: String = "yyyy-MM-dd HH:mm:ss"): Date {
    val sdf = SimpleDateFormat(pattern)
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    return sdf.parse(utcDateTime)
}

/**
 * Like getStringFromDate but with the device's default locale, so month and weekday names follow
 * the user's language.
 */
fun getStringFromDateForFeedback(date: Date?, pattern: String): String {
    if (date == null)
        return ""

    return SimpleDateFormat(pattern).format(date)
}

// Returns the date unchanged
fun convertUtcDateToLocal(date: Date): Date {
    return date
}

// The same functions in the receiver form that part of the code calls them in.
@JvmName("parseUtcToDateTimeOnString") fun String.parseUtcToDateTime(pattern: String = "yyyy-MM-dd'T'HH:mm:ss"): Date = parseUtcToDateTime(this, pattern)
@JvmName("parseUtcToDateTimeWithoutTOnString") fun String.parseUtcToDateTimeWithoutT(pattern: String = "yyyy-MM-dd HH:mm:ss"): Date = parseUtcToDateTimeWithoutT(this, pattern)
@JvmName("getDateObjectOnString") fun String.getDateObject(pattern: String): Date? = getDateObject(this, pattern)
@JvmName("getStringFromDateOnDate") fun Date?.getStringFromDate(pattern: String): String = getStringFromDate(this, pattern)
@JvmName("convertUtcDateToLocalOnDate") fun Date.convertUtcDateToLocal(): Date = convertUtcDateToLocal(this)
@JvmName("isFutureDateOnDate") fun Date.isFutureDate(today: Date): Boolean = isFutureDate(this, today)
