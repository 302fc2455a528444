/*
 * Holds one assignment's vehicle, garage, address and status fields. The class is open so it can
 * be subclassed. isRunning derives its flag from tripStatus alone.
 */
package no.evverio.teq.models

import java.util.Date
import java.util.Locale

import no.evverio.teq.utils.TRIP_STATUS_RUNNING

open class AssignmentModel() {
    var dateTimeDeliver: Date? = null
    var dateTimeWithdraw: Date? = null
    var garage_lat: Double = 0.0
    var garage_long: Double = 0.0
    var id: Int = 0
    var vehicleId: Int = 0
    var vehicleNo: Long = 0
    var withdrawal_datetime: Date? = null
    var name: String = ""
    var vehicleName: String = ""
    var vehicleNumber: String = ""
    var color: String = ""
    var tripType: String = ""
    var status: String = ""
    var tripStatus: String = ""
    var tourStatus: String = ""
    var addressFrom: String = ""
    var addressTo: String = ""
    var shift: String = ""
    var garage_name: String = ""
    var garage_location: String = ""

    fun isRunning(): Boolean {
        // Lowercases with the device's default locale, so "Running" and "RUNNING" compare alike.
        // The comparison is exact, so surrounding spaces make the result false.
        val mActiveFlag = tripStatus.lowercase(Locale.getDefault())
        return mActiveFlag == TRIP_STATUS_RUNNING
    }
}
