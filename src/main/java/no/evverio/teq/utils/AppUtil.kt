/*
 * Names the string keys used to store session, vehicle, host and location values, and holds
 * mutable top-level globals shared across the process. The const vals are inlined into callers at
 * compile time. The globals keep whatever was last assigned. context must be assigned before
 * anything reads it, because reading it earlier throws.
 */
package no.evverio.teq.utils

import android.content.Context
import android.location.Location
import kotlin.properties.Delegates

/**
 * The string values identify entries, not the constant names, so changing a value means entries
 * stored under the old text are no longer found.
 */
const val DEVICE_ID_KEY = "DEVICE_ID_KEY"
const val SESSION_NAME = "session_name"
const val SESSION_COMPANY_NAME = "session_company_name"
const val SESSION_TOKEN = "session_token"
const val SESSION_USER_ID = "session_user_id"
const val SESSION_COMPANY_ID = "session_company_id"
const val SESSION_PARTNER_ID = "session_partner_id"
const val SESSION_PROFILE_PHOTO_URL = "session_profile_photo_url"
const val SESSION_ADDRESS = "session_address"
const val SESSION_MOBILE_PHONE = "session_mobile_phone"
const val SESSION_EMAIL = "session_email"
const val SESSION_BANNER_URL = "session_banner_url"
const val SESSION_WORK_PHONE = "session_work_phone"
const val SESSION_PASSWORD = "session_password"
const val SESSION_USER_NAME = "session_user_name"
const val SESSION_BASE_URL = "session_base_url"
const val SESSION_DATABASE_NAME = "session_database_name"
const val SESSION_SMS_URL = "session_sms_url"
const val SESSION_SMS_SOURCE = "session_sms_source"
const val SESSION_SMS_USER_AUTH = "session_sms_user_auth"
const val SESSION_RATING = "driver rating"
const val SESSION_EMPLOYEE_ID = "session_employee_id"
const val SESSION_FIREBASE_UID = "session_firebase_urd"
const val SESSION_FIREBASE_TOKEN = "session_firebase_token"
const val SESSION_GPS_INTERVAL_TYPE = "session_gps_interval_type"
const val SESSION_GPS_INTERVAL_VALUE = "session_gps_interval_value"
const val VEHICLE_PRIMARY_KEY = "vehiclePrimaryKey"
const val VEHICLE_NAME = "vehicleName"
const val VEHICLE_ID = "vehicleId"
const val CURRENT_LAT = "CURRENT_LAT"
const val CURRENT_LON = "CURRENT_LON"
const val ALARM_NOTIFICATION = "alarm_notification"
const val HOST_TRIP_ID = "host_trip_id"
const val HOST_GEN_TID = "host_gen_tid"
const val HOST_DOMAIN = "host_domain"
const val HOST_BASE_URL = "host_base_url"
const val IS_SHARED = "is_shared"
const val TARGET_DOMAIN_PREFIX = "target_domain_prefix"
const val TNC = "tnc"
/**
 * TEMP_FILE_DIR and TEMP_FILE_NAME start empty and hold only what a caller has assigned.
 */
var TEMP_FILE_DIR = ""
var TEMP_FILE_NAME = ""
var SHARE_PREF_FILE_NAME = "teq_driver_share_pref"
var isRequireRefresh = false
/**
 * Stays null until a caller assigns it, so every reader must handle null.
 */
var previousLocation: Location? = null

/**
 * Delegates.notNull throws IllegalStateException on any read before the first assignment.
 */
var context: Context by Delegates.notNull()
