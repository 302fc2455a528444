/*
 * Holds a status string and a message string, both empty until assigned.
 */
package no.evverio.teq.models.response

class AlarmNotificationResponse {
    var status: String = ""
    var message: String = ""
}
