/*
 * Mutable record for one deviation category, with a display order, an active flag and three role
 * flags, all false by default.
 */
package no.evverio.teq.models

class DeviationCategoryModel {
    var displayOrder: Int = 0
    var id: Int = 0
    var isActive: Boolean = false
    var isCustomer: Boolean = false
    var isDriver: Boolean = false
    var isSystemUser: Boolean = false
    var name: String = ""
    var description: String = ""
}
