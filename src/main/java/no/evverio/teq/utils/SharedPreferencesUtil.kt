/*
 * Keeps app state in one private SharedPreferences file behind top-level getter and setter
 * functions: device location, the logged-in session, shared-trip host details, two flags, and an
 * alarm notification stored as JSON. initGlobalSharedPreference must run first, because every
 * other function reads the notNull-delegated sharedPref. Setters write through an editor and call
 * apply(), so new values are visible in memory at once while the disk write finishes in the
 * background. setUserSession and getUserSession mirror each other key by key, and most getters
 * catch any exception, log it, and return "", 0 or 0.0 instead.
 */
package no.evverio.teq.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import kotlin.properties.Delegates
import no.evverio.teq.models.AlarmNotificationModel
import no.evverio.teq.models.SessionModel

/**
 * Delegates.notNull throws IllegalStateException on read until initGlobalSharedPreference assigns
 * it. The wrapped getters turn that into their default value, while the host, flag and alarm
 * functions let it propagate to the caller.
 */
private var sharedPref: SharedPreferences by Delegates.notNull()

/**
 * Opens the preferences file named by SHARE_PREF_FILE_NAME in private mode and reports success as
 * true. Any failure is logged and yields false, and sharedPref then stays unassigned.
 */
fun initGlobalSharedPreference(): Boolean {
    try {
            sharedPref = context.getSharedPreferences(
            SHARE_PREF_FILE_NAME, Context.MODE_PRIVATE)
        // Only the keys are logged; the values hold the session token and password
        Logger.d(sharedPref.all.keys)
        return true
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)
    }
    return false
}

/**
 * Coordinates are kept as strings, so no number parsing or change of precision happens on the way
 * in or out.
 */
fun setUserCurrentLat(currentLat: String) {
    try {
        sharedPref.edit().putString("CURRENT_LAT", currentLat).apply()
    } catch (e: Exception) {
        Logger.e(e.message)
    }

}

fun setUserCurrentLng(currentLng: String) {
    try {
        // Longitude is stored under "CURRENT_LON", which is the key getUserCurrentLng reads, so
        // the two must change together.
        sharedPref.edit().putString("CURRENT_LON", currentLng).apply()
    } catch (e: Exception) {
        Logger.e(e.message)
    }
}

/**
 * Returns "" both when no latitude was saved and when the read fails, so callers cannot tell these
 * cases apart.
 */
fun getUserCurrentLat(): String {
    try {
        return sharedPref.getString("CURRENT_LAT", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getUserCurrentLng(): String {
    try {
        return sharedPref.getString("CURRENT_LON", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

/**
 * Writes every session field through a single editor so that one apply() lands them together. Each
 * key here must match the getter that reads it back in getUserSession, or that field returns its
 * default.
 */
fun setUserSession(model: SessionModel) {
    try {
        sharedPref.edit()
            .putString("session_token", model.token)
            .putInt("session_user_id", model.userId)
            .putString("session_user_name", model.username)
            .putString("session_name", model.name)
            .putString("session_email", model.email)
            .putString("session_profile_photo_url", model.profilePhotoUrl)
            .putInt("session_partner_id", model.partnerId)
            .putInt("session_employee_id", model.employeeId)
            .putString("session_firebase_urd", model.firebaseUID)
            .putString("session_address", model.address)
            .putString("session_work_phone", model.workPhone)
            .putString("session_mobile_phone", model.mobilePhone)
            .putString("session_firebase_token", model.firebaseToken)
            .putInt("session_company_id", model.companyId)
            .putString("session_company_name", model.companyName)
            .putString("session_database_name", model.databaseName)
            .putString("session_base_url", model.baseUrl)
            .putString("session_banner_url", model.bannerUrl)
            .putString("session_password", model.password)
            .putString("session_sms_url", model.smsUrl)
            .putString("session_sms_user_auth", model.smsUserAuth)
            .putString("session_sms_source", model.smsSource)
            .putString("session_gps_interval_type", model.gpsIntervalType)
            .putInt("session_gps_interval_value", model.gpsIntervalValue)
            .putFloat("driver rating", model.driverRating.toFloat()).apply()
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
}




/**
 * Rebuilds the session by calling each per-field getter in turn. A missing or unreadable field
 * therefore comes back as "" or 0 instead of failing the whole model.
 */
fun getUserSession(): SessionModel {
    val model = SessionModel()
    model.token = getSessionToken()
    model.userId = getSessionUserId()
    model.username = getSessionUserName()
    model.name = getSessionName()
    model.email = getSessionEmail()
    model.profilePhotoUrl = getSessionProfilePhotoUrl()
    model.partnerId = getSessionPartnerId()
    model.employeeId = getSessionEmployeeId()
    model.firebaseUID = getSessionFirebaseUid()
    model.address = getSessionAddress()
    model.workPhone = getSessionWorkPhone()
    model.mobilePhone = getSessionMobilePhone()
    model.firebaseToken = getSessionFirebaseToken()
    model.companyId = getSessionCompanyId()
    model.companyName = getSessionCompanyName()
    model.databaseName = getSessionDatabaseName()
    model.baseUrl = getSessionBaseUrl()
    model.bannerUrl = getSessionBannerUrl()
    model.password = getSessionPassword()
    model.smsUrl = getSessionSmsUrl()
    model.smsUserAuth = getSessionSmsUserAuth()
    model.smsSource = getSessionSmsSource()
    model.gpsIntervalType = getGpsIntervalType()
    model.gpsIntervalValue = getGpsIntervalValue()
    model.driverRating = getDriverRating()
    return model
}

/**
 * The rating is saved as a Float, so a Double comes back with Float precision. For example, 4.7
 * stored by setUserSession reads back as 4.699999809265137. The key contains a space and must
 * match the writer exactly.
 */
fun getDriverRating(): Double {
    try {
        return sharedPref.getFloat("driver rating", 0f).toDouble()
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0.0
}

/**
 * Clears every key in the file, not only the session. This includes the location, the host info,
 * the "tnc" and "is_shared" flags and the alarm entry.
 */
fun clearSharedPreference(): Boolean {
    try {
        sharedPref.edit().clear().apply()
        return true
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return false
}

fun getSessionToken(): String {
    try {
        return sharedPref.getString("session_token", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

/**
 * An absent user id reads as 0, the same value a failed read returns.
 */
fun getSessionUserId(): Int {
    try {
        return sharedPref.getInt("session_user_id", 0)
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0
}

fun getSessionUserName(): String {
    try {
        return sharedPref.getString("session_user_name", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionName(): String {
    try {
        return sharedPref.getString("session_name", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionEmail(): String {
    try {
        return sharedPref.getString("session_email", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionProfilePhotoUrl(): String {
    try {
        return sharedPref.getString("session_profile_photo_url", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)
    }
    return ""
}

fun getSessionPartnerId(): Int {
    try {
        return sharedPref.getInt("session_partner_id", 0)
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0
}

fun getSessionEmployeeId(): Int{
    try {
        return sharedPref.getInt("session_employee_id", 0)
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0
}

fun getSessionFirebaseUid(): String {
    try {
        // The key is spelled "session_firebase_urd", matching what setUserSession writes. Changing
        // one without the other makes the UID read back as "".
        return sharedPref.getString("session_firebase_urd", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionAddress(): String {
    try {
        return sharedPref.getString("session_address", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionWorkPhone(): String {
    try {
        return sharedPref.getString("session_work_phone", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionMobilePhone(): String {
    try {
        return sharedPref.getString("session_mobile_phone", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionFirebaseToken(): String {
    try {
        return sharedPref.getString("session_firebase_token", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionCompanyId(): Int {
    try {
        return sharedPref.getInt("session_company_id", 0)
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0
}

fun getSessionCompanyName(): String {
    try {
        return sharedPref.getString("session_company_name", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionDatabaseName(): String {
    try {
        return sharedPref.getString("session_database_name", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionBaseUrl(): String {
    try {
        return sharedPref.getString("session_base_url", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionBannerUrl(): String {
    try {
        return sharedPref.getString("session_banner_url", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionPassword(): String {
    try {
        return sharedPref.getString("session_password", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionSmsUrl(): String {
    try {
        return sharedPref.getString("session_sms_url", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionSmsUserAuth(): String {
    try {
        return sharedPref.getString("session_sms_user_auth", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getSessionSmsSource(): String {
    try {
        return sharedPref.getString("session_sms_source", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

fun getGpsIntervalType(): String {
    try {
        return sharedPref.getString("session_gps_interval_type", "")
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return ""
}

/**
 * Defaults to 0 alongside the "" default of getGpsIntervalType, so a session with no GPS settings
 * yields both defaults.
 */
fun getGpsIntervalValue(): Int {
    try {
        return sharedPref.getInt("session_gps_interval_value", 0)
    } catch (e: Exception) {
        Logger.e("Error:  " + e.message)

    }
    return 0
}

// host
fun setHostInfo(
    hostDomain: String, hostBaseUrl: String, hostTripId: Int, hostGenTid: String,
    targetDomainPrefix: String
) {
    // The five host fields go through one editor so they apply together. Failures are printed as a
    // stack trace rather than sent through Logger.
    try {
        sharedPref.edit()
            .putString("host_domain", hostDomain)
            .putString("host_base_url", hostBaseUrl)
            .putInt("host_trip_id", hostTripId)
            .putString("host_gen_tid", hostGenTid)
            .putString("target_domain_prefix", targetDomainPrefix)
            .apply()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}


/**
 * Unlike the session getters, the host getters have no try/catch, so calling them before
 * initialization throws.
 */
fun getHostDomain(): String {
    return sharedPref.getString("host_domain", "")
}

fun getHostBaseUrl(): String {
    return sharedPref.getString("host_base_url", "")
}

/**
 * Defaults to -1 rather than 0, so an absent trip can be told apart from a stored trip id of 0.
 */
fun getHostTripId(): Int {
    return sharedPref.getInt("host_trip_id", -1)
}

fun getHostGenTid(): String {
    return sharedPref.getString("host_gen_tid", "")
}

fun getTargetDomainPrefix(): String {
    return sharedPref.getString("target_domain_prefix", "")
}

fun setIsShared(isShared: Boolean) {
    try {
        sharedPref.edit()
            .putBoolean("is_shared", isShared).apply()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Reads false until setIsShared has stored a value.
 */
fun getIsShared(): Boolean {
    return sharedPref.getBoolean("is_shared", false)
}

/**
 * The terms-agreement flag lives under the key "tnc" and reads false until setIsAgreed stores
 * true.
 */
fun getIsAgreed(): Boolean {
    return sharedPref.getBoolean("tnc", false)
}

fun setIsAgreed(value: Boolean) {
    try {
        sharedPref.edit().putBoolean("tnc", value).apply()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Hands out the underlying instance so other code can read or edit keys directly. It throws if
 * called before initGlobalSharedPreference.
 */
fun getSF(): SharedPreferences {
    return sharedPref
}

/**
 * Stores the string as given. getAlarmNotificationModel decodes it straight into an
 * AlarmNotificationModel with Gson, so it has to be JSON of that shape.
 */
fun setAlarmNotificationModel(data: String) {
    Logger.d(data)
    sharedPref
        .edit()
        .putString(
            "alarm_notification",
            data
        )
        .apply()
}

/**
 * Falls back to the JSON of a default AlarmNotificationModel when the key is absent, so fromJson
 * always gets input. The stored string is read twice, once for the log and once for decoding.
 */
fun getAlarmNotificationModel(): AlarmNotificationModel {

    Logger.d(
        sharedPref.getString(
        "alarm_notification",
            Gson().toJson(AlarmNotificationModel())
    ))
    return Gson().fromJson(
        sharedPref.getString(
            "alarm_notification",
            Gson().toJson(AlarmNotificationModel())
        ), AlarmNotificationModel::class.java
    )
}

/**
 * Overwrites the entry with a default model's JSON instead of removing the key, so the next read
 * yields a fresh default model.
 */
fun clearAlarmNotification() {
    sharedPref
        .edit()
        .putString(
            "alarm_notification",
            Gson().toJson(AlarmNotificationModel())
        )
        .apply()
}
