/*
 * Contract for a presenter bound to an AlarmNotificationView that exposes one call to report a
 * status update together with location and timing data.
 */
package no.evverio.teq.features.alarm_notification

import android.location.Location

import no.evverio.teq.base.MvpPresenter

import java.util.Calendar
import java.util.Date

interface AlarmNotificationPresenter<V : AlarmNotificationView> : MvpPresenter<V> {
    fun updateStatus(status: String, location: Location, estimatedArrival: Date, responseId: Long, reportedTime: Calendar, responseTime: Calendar)
}
