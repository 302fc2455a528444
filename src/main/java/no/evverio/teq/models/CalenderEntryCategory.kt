package no.evverio.teq.models

/**
 * Holds id, priority, name, color_code and type, all publicly mutable.
 */
class CalenderEntryCategory() {
    public var id: Int = 0
    public var priority: Int = 0
    public var name: String = ""
    public var color_code: String = ""
    public var type: String = ""
}
