/*
 * Serializable log record holding the payable start and end beside their initial values, plus
 * creator and comment; every date may be null.
 */
package no.evverio.teq.models

import java.io.Serializable
import java.util.Date

class TimeSheetLogModel : Serializable {
    var id: Int = 0
    var createDate: Date? = null
    var payableStart: Date? = null
    var payableEnd: Date? = null
    var initialPayableStart: Date? = null
    var initialPayableEnd: Date? = null
    var createUserId: Int = 0
    var createUserName: String = ""
    var comment: String = ""
}
