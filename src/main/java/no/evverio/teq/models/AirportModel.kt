/*
 * Holds one airport's fields as plain mutable properties, each defaulting to zero, false or an
 * empty string.
 */
package no.evverio.teq.models

class AirportModel {
    public var id: Int = 0
    public var isActive: Boolean = false
    public var latiude: Double = 0.0
    public var longitude: Double = 0.0
    public var name: String = ""
    public var email: String = ""
    public var iataCode: String = ""
    public var description: String = ""
}
