/*
 * Holds a single status string, empty until assigned.
 */
package no.evverio.teq.models.response

class DeviceAssignResponse {
    var status : String = ""
}
