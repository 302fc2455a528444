/*
 * View contract the alarm notification presenter calls back into, for status updates, messages and
 * clearing the alarm.
 */
package no.evverio.teq.features.alarm_notification

import android.location.Location

import no.evverio.teq.base.MvpView

interface AlarmNotificationView : MvpView {
    fun updateAlarmStatus(status: String, location: Location)
    fun showMessage(message: String)
    fun clearAlarm()
}
