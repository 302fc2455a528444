/*
 * Declares top-level string values for trip statuses, trip types, tour states and time-sheet
 * categories, all as plain case-sensitive strings.
 */
package no.evverio.teq.utils

/**
 * Declared as val, not const val, so these values are read through getters and cannot serve as
 * annotation arguments.
 */
val TRIP_STATUS_PENDING = "pending"
val TRIP_STATUS_PLANING = "planning"
val TRIP_STATUS_REJECTED = "rejected"
val TRIP_STATUS_RUNNING = "running"
val TRIP_STATUS_CLOSED = "closed"
val TRIP_STATUS_COMPLETED = "completed"
val TRIP_STATUS_WAITING = "waiting"
/**
 * Unlike the other statuses, this value contains a space.
 */
val TRIP_STATUS_NOT_COMPLETED = "not completed"

//trip types
val TRIP_TYPE_FIXED = "fixed"
val TRIP_TYPE_NORMAL = "normal"

//tour status
val TRIP_TOUR_ACCEPTED = "accepted"
val TRIP_TOUR_PICKED_UP_CUSTOMER = "pickedupcustomer"
val TRIP_TOUR_ARRIVED_TO_CUSTOMER = "arrivedtocustomer"
val TRIP_TOUR_STARTED = "started"
val TRIP_TOUR_MID_START = "midstart"
val TRIP_TOUR_MID_STOP = "midstop"
val TRIP_TOUR_ABORTED = "aborted"
val TRIP_TOUR_REACHED_AT_DESTINATION = "reachedatdestination"
val TRIP_TOUR_BACK_TO_GARAGE = "backtogarage"
/**
 * Same string as TRIP_STATUS_CLOSED, so the bare value cannot tell a tour state from a trip
 * status.
 */
val TRIP_TOUR_CLOSED = "closed"
val TRIP_TOUR_REACHED_AT_GARAGE = "reachedatgarage"


val TIME_SHEET_CATEGORY_OTHER = "OtherTime"
val TIME_SHEET_CATEGORY_TRIP = "TripTime"
val TIME_SHEET_CATEGORY_FIXED = "FixedTime"
val TIME_SHEET_CATEGORY_CLEANING = "CleaningTime"
val TIME_SHEET_CATEGORY_WAITING = "WaitingTime"
val TIME_SHEET_CATEGORY_SERVICE = "ServiceTime"
val TIME_SHEET_CATEGORY_TRIP_MANUAL = "TripManualTime"
/**
 * Contains a space, unlike the camel-case form of the other categories.
 */
val TIME_SHEET_CATEGORY_HR_ABSENCE = "HR Absence"
val TIME_SHEET_CATEGORY_FIXED_MANUAL_TRIP = "FixedManualTime"
