package no.evverio.teq.models

import no.evverio.teq.utils.getUserSession

class TimeSheetEntryModel {
    var id: Int = 0

    var driverId: Int = 0

    /**
     * isDeletable reads the first character of reg and cat. Both default to empty, so it returns
     * false for an entry where either is still empty.
     */
    var reg = ""
    var cat = ""
    var description = ""

    var isLog = false
    var action: Int = 0

    var payableTime = ""

    var tripId: Int = 0
    var deviationColor = "green"

    /**
     * Either flag makes the entry locked and not deletable.
     */
    var isPaid: Boolean = false
    var approved: Boolean = false
    var createUid: Int = 0

    var addressFrom: String = ""
    var addressTo: String = ""

    /**
     * Checks whether current item can be deleted.
     */
    val isDeletable: Boolean
        get() = reg.firstOrNull()?.toLowerCase() == 'm' && cat.firstOrNull() ?: 'w' != 'w' && !isPaid &&
                createUid == getUserSession().userId &&
                !approved

    /**
     * Determines lock status of the current item.
     */
    val isLocked get() = approved || isPaid
}
