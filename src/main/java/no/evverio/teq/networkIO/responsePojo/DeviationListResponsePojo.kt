/*
 * Holds a deviation list response: a total count and DeviationModel items, both starting empty.
 */
package no.evverio.teq.networkIO.responsePojo

import java.util.ArrayList

import no.evverio.teq.models.DeviationModel

class DeviationListResponsePojo {
    var totalItem: Int = 0
    var items: ArrayList<DeviationModel> = arrayListOf()
}
