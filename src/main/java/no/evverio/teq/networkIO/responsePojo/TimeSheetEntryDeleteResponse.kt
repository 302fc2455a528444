/*
 * Holds a success flag and message, starting as false and empty.
 */
package no.evverio.teq.networkIO.responsePojo

class TimeSheetEntryDeleteResponse {
    var isSuccess: Boolean = false
    var message: String = ""
}
