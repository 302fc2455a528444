/*
 * Pairs a handbook id with its title, defaulting to zero and empty.
 */
package no.evverio.teq.models

class HandbookNavigationModel {
    var handbookId:Int=0
    var title:String=""
}
