/*
 * Mutable handbook category record with an sos flag, a parent id and an isClicked flag that starts
 * false.
 */
package no.evverio.teq.models

class HandbookCategoryModel {
    var id: Int = 0
    var sos: Boolean = false
    var name: String = ""
    var parentId: Int = 0
    var isClicked: Boolean = false
}
