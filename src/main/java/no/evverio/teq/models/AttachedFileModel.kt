package no.evverio.teq.models

/**
 * Holds name, filePath, type and url strings, each empty by default.
 */
class AttachedFileModel() {
    public var name: String = ""
    public var filePath: String = ""
    public var type: String = ""
    public var url: String = ""
}
