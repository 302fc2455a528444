/*
 * Defines the timesheet category names as top-level string constants shared across the package.
 */
package no.evverio.teq.utils

val TIME_SHEET_CATEGORY_OVER_TIME = "Overtime"
val TIME_SHEET_CATEGORY_HOLIDAY = "Holiday"
val TIME_SHEET_CATEGORY_ORDINARY = "Ordinary"
val TIME_SHEET_CATEGORY_NIGHT_SHIFT = "Night Shift"
val TIME_SHEET_CATEGORY_WEEK_END = "Weekend"
val TIME_SHEET_CATEGORY_HR = "HR"
