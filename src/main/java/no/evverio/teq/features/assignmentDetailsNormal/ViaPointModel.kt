/*
 * Plain mutable holder of a sequenced place and its coordinates.
 */
package no.evverio.teq.features.assignmentDetailsNormal

class ViaPointModel {
    var sequence: Int = 0
    var place: String = ""
    var latitude: Double = 0.0
    var longitude: Double = 0.0
}
