/*
 * Groups one date's time sheet: a total time string plus entry and category lists, both starting
 * empty rather than null.
 */
package no.evverio.teq.models

import java.util.ArrayList
import java.util.Date

import no.evverio.teq.features.timeSheet.TimeSheetEntryCategoryModel

class TimeSheetModel {
    var date: Date? = null
    var totalTime = ""
    var entryList: ArrayList<TimeSheetEntryModel> = arrayListOf()
    var categoryList: ArrayList<TimeSheetEntryCategoryModel> = arrayListOf()
}
