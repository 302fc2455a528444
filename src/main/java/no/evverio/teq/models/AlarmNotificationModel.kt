/*
 * Carries one alarm notification; Gson's SerializedName maps snake_case JSON keys onto these
 * properties, and any key missing from the JSON leaves the declared default.
 */
package no.evverio.teq.models

import com.google.gson.annotations.SerializedName

class AlarmNotificationModel() {
    @SerializedName("alarm_response_id")
    var alarmResponseId: Long = 0

    @SerializedName("expire_datetime")
    var expireDateTime: Long = 0

    @SerializedName("number_of_drivers")
    var numberOfDrivers: Int = 0

    /**
     * Without SerializedName, Gson matches this by the field name showAlarm itself.
     */
    var showAlarm: Boolean = false

    @SerializedName("alarm_title")
    var alarmTitle: String = ""

    @SerializedName("alarm_comment")
    var alarmComment: String = ""

    @SerializedName("reporting_datetime")
    var reportingDateTime: String = ""

    @SerializedName("garage_location")
    var garageLocation: String = ""

    /**
     * Kept as a String defaulting to "0", not a Boolean.
     */
    @SerializedName("alarm_cancelled")
    var cancelStatus: String = "0"
}
