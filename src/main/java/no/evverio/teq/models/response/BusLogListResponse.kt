/*
 * Pairs a total count with a list of bus log entries; the total defaults to zero and the list
 * starts empty.
 */
package no.evverio.teq.models.response

import no.evverio.teq.models.BusLogModel

class BusLogListResponse {
    var total: Int = 0
    var result: List<BusLogModel> = arrayListOf()
}
