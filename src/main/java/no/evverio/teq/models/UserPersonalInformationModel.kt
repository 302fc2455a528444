/*
 * Holds a user's personal details; strings default to empty and the hiring date to null.
 */
package no.evverio.teq.models

import java.util.Date

class UserPersonalInformationModel {
    var employeeId: Int = 0
    var name: String = ""
    var hiringDate: Date? = null
    var mobile: String = ""
    var address: String = ""
    var emergencyContact: String = ""
}
