/*
 * Declares the requests a presenter for this view handles: posting a new entry with a type,
 * updating an entry by entryId, and fetching the entry category list for a type.
 */
package no.evverio.teq.features.calendar.absent_or_availabity

import no.evverio.teq.base.MvpPresenter

interface AbsentOrAvailabilityMvpPresenter<V : AbsentOrAvailabilityMvpView> : MvpPresenter<V> {

    fun requestForPostEntry(start_time: String, end_time: String, employee_id: Int, category_id: Int, comments: String, is_whole_day: Boolean, type: String)

    fun requestForUpdateEntry(entryId: Int, start_time: String, end_time: String, employee_id: Int, category_id: Int, comments: String, is_whole_day: Boolean)

    fun requestForGetEntryCategoryList(type: String)

}
