/*
 * Holds one category's name key and its display value, both defaulting to empty strings.
 */
package no.evverio.teq.features.timeSheet

class TimeSheetEntryCategoryModel{
    var categoryName : String = ""
    var categoryValue : String = ""
}
