/*
 * Wraps a single result string, which stays empty until it is assigned.
 */
package no.evverio.teq.models

class CommonResponse() {
    var result: String = ""
}
