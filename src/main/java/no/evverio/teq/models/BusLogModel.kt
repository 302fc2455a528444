/*
 * Holds one bus log entry. It has boolean checklist flags, status strings paired with comment
 * strings, dates kept as plain strings, and numeric ids.
 */
package no.evverio.teq.models

class BusLogModel() {
    /**
     * Flags such as cleaningWindow or takenOutTrash have matching comment strings, while
     * isApproved and isSend have none.
     */
    var cleaningWindow: Boolean = false
    var dailyRoutines: Boolean = false
    var isApproved: Boolean = false
    var isSend: Boolean = false
    var other: Boolean = false
    var takenOutTrash: Boolean = false
    /**
     * Every id here defaults to -1, where the other models use 0.
     */
    var id: Int = -1
    var adminComment: String = ""
    var createDate: String = ""
    var extraCleaningComments: String = ""
    /**
     * Every ...Status string has a matching ...Comments string, e.g. windowCrackStatus with
     * windowCrackComments.
     */
    var windowCrackStatus: String = ""
    var writeUid: Int = -1
    var damageStatusWithdrawal: String = ""
    var driverId: Int = -1
    var damageCommentsReturn: String = ""
    var damageCommentsWithdrawal: String = ""
    var cleaningStatus: String = ""
    var windowCrackComments: String = ""
    var busWholeDayComments: String = ""
    var dailyRoutineComments: String = ""
    var damageStatusReturn: String = ""
    var createUid: Int = -1
    var vehicleId: Int = -1
    var busWholeDayStatus: String = ""
    var extraCleaningStatus: String = ""
    var writeDate: String = ""
    var cleaningComments: String = ""
    var straightenStatus: String = ""
    var straightenComments: String = ""
    var otherComments: String = ""
    var takenOutTrashComments: String = ""
    var cleaningWindowComments: String = ""
}
