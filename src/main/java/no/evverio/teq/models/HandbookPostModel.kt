/*
 * Mutable handbook post record carrying ordering, category link, text fields and boolean state
 * flags.
 */
package no.evverio.teq.models

class HandbookPostModel {
    var orderNo = 0
    var sos:Boolean =false
    var description=""
    var title:String=""
    var shortDescription:String=""
    var isActive=false
    var isClicked:Boolean=false
    var id=0
    var categoryId=0
}
